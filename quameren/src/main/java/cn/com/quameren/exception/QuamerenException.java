/*
 * Holds an ExceptionError and a status. getMessage is overridden to come from the error, and
 * getResponse is overridden to rebuild the JAX-RS response through ExceptionResponseBuilder on
 * each call.
 */
package cn.com.quameren.exception;

import cn.com.quameren.exception.protocol.ExceptionError;
import cn.com.quameren.exception.util.ExceptionResponseBuilder;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;

/**
 * 项目异常的基类：携带错误信息、HTTP状态及可选的原因。
 * 从资源方法抛出时，客户端得到ExceptionResponseBuilder为它生成的响应。
 *
 */
public class QuamerenException extends WebApplicationException {

    private static final long serialVersionUID = -1503539468377052411L;

    private final ExceptionError error;

    private final int status;

    public QuamerenException(ExceptionError error, int status, Throwable cause) {
        // Passing the status up lets JAX-RS see it, and passing the cause keeps it available from
        // getCause.
        super(cause, status);
        this.error = error;
        this.status = status;
    }

    public ExceptionError getError() {
        return error;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String getMessage() {
        // The error is dereferenced here and in log, so it must be non-null.
        return error.getMessage();
    }

    @Override
    public Response getResponse() {
        return ExceptionResponseBuilder.build(this);
    }

    /**
     * 记录错误码、错误信息及原因
     */
    public void log(Logger logger) {
        // When getCause() is null, only the formatted line is logged, for example "[common] disk".
        logger.error(String.format("[%s] %s", error.getCode(), error.getMessage()), getCause());
    }
}
