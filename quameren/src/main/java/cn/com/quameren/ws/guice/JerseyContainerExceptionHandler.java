/*
 * JAX-RS exception mapper that turns every Jersey ContainerException into a JSON error response.
 * Parameter extraction failures become a bad-request error and anything else becomes an internal
 * error, both with the "common" error code.
 */
package cn.com.quameren.ws.guice;

import cn.com.quameren.exception.BadRequestException;
import cn.com.quameren.exception.QuamerenException;
import cn.com.quameren.exception.InternalErrorException;
import cn.com.quameren.exception.protocol.ExceptionError;
import cn.com.quameren.exception.util.ExceptionResponseBuilder;

import com.sun.jersey.api.container.ContainerException;
import com.sun.jersey.api.core.ScanningResourceConfig;
import com.sun.jersey.server.impl.model.parameter.multivalued.ExtractorContainerException;

import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
@Produces("application/json;charset=utf-8")
public class JerseyContainerExceptionHandler implements
		ExceptionMapper<ContainerException> {

	/**
	 * The logger is keyed to ScanningResourceConfig, so these errors appear under that category
	 * rather than under this class.
	 */
	private final static Logger logger = LoggerFactory
			.getLogger(ScanningResourceConfig.class);

	@Override
	public Response toResponse(ContainerException exception) {
		QuamerenException exceptionWrapper = null;
		if(exception instanceof ExtractorContainerException) {
			exceptionWrapper = new BadRequestException(new ExceptionError("common", "参数抽取失败。请检查是否支持该参数类型。"), exception);
		} else {
			exceptionWrapper = new InternalErrorException(new ExceptionError("common", "出现WEB容器异常"), exception);
		}
		// The wrapper carries the original exception and is logged before the response is built
		// from it.
		exceptionWrapper.log(logger);
		return ExceptionResponseBuilder.build(exceptionWrapper);
	}

}
