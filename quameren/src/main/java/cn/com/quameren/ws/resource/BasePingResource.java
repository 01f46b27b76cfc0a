/*
 * Serves lightweight operational endpoints: a liveness check, the build version read from the web
 * application's manifest, a runtime log-level switch, and a host snapshot of CPU, memory,
 * architecture and network counters. The log-level and host endpoints follow the same steps before
 * doing any work. They load env.properties into the shared properties field, require
 * request.varify.regex to be present, and hand the request and that pattern to
 * RequestVarificationUtil. Failures raised as QuamerenException are turned into HTTP responses by
 * ExceptionResponseBuilder instead of escaping the method.
 */
package cn.com.quameren.ws.resource;

import cn.com.quameren.exception.BadRequestException;
import cn.com.quameren.exception.QuamerenException;
import cn.com.quameren.exception.ForbiddenException;
import cn.com.quameren.exception.InternalErrorException;
import cn.com.quameren.exception.util.ExceptionResponseBuilder;
import cn.com.quameren.util.auth.RequestVarificationUtil;
import cn.com.quameren.util.configmanagement.ConfigUtil;

import com.google.inject.Inject;
import com.google.inject.servlet.RequestScoped;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.Mem;
import org.hyperic.sigar.NetInterfaceStat;
import org.hyperic.sigar.OperatingSystem;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dummy resource for ping request
 */
@RequestScoped
public class BasePingResource {
	/**
	 * Filled from env.properties by setLogLevel and hostinfo. Because the class is request scoped,
	 * each request loads into a fresh instance.
	 */
	Properties properties = new Properties();
	
	final Logger LOGGER = LoggerFactory.getLogger(BasePingResource.class);
    @Context
    protected SecurityContext sc;

    /**
     * Used by getVersion to read a file packaged inside the web application rather than from the
     * file system.
     */
    @Context
    protected ServletContext context;
    
    /**
     * The current HTTP request, handed together with the configured pattern to
     * RequestVarificationUtil.
     */
    @Inject
    private HttpServletRequest request;
	/**
	 * 测试服务是否在线
	 * 
	 * @return OK ：返回成功，在线状态就行
	 */
	@GET
	@Path("online")
	@Produces("text/html")
	public Response getTest(){
		// An empty 200 with no body is the whole answer; reaching this method at all shows the
		// service is answering.
		return Response.ok().build();
	}
	
    /**
     * 获得当前服务版本
     * 
     * @return 服务版本
     */
    @GET
    @Path("version")
    @Produces("application/json;charset=utf-8")
    public Response getVersion() {
        try {
            // 读取当前版本号
            String relativeWarPath = "/META-INF/MANIFEST.MF";
            // Returns null when the application holds no manifest, which becomes an
            // InternalErrorException below instead of a failure inside load.
            InputStream versionStream = context.getResourceAsStream(relativeWarPath);
            Properties versionProp = null;
            if (versionStream == null) {
                throw new InternalErrorException("common",
                        String.format("没有发现%s资源文件。", relativeWarPath));
            }
            else {
                versionProp = new Properties();
                try (InputStream closing = versionStream) {
                    // Manifest lines have the form "Name: value", and Properties accepts ':' as a
                    // key/value separator, so each manifest attribute becomes a property.
                    versionProp.load(versionStream);
                }
                catch (IOException e) {
                    throw new InternalErrorException("common", String.format("加载资源的%s文件出错。%s",
                            relativeWarPath, e.getMessage()));
                }

                Map<String, Object> entiry = new HashMap<String, Object>();
                String version = versionProp.getProperty("Implementation-Version");
                String buildDate = versionProp.getProperty("Build-Date");
                String scmRevision = versionProp.getProperty("SCM-Revision");
                // Missing attributes come back as null and are joined as the text "null"; for
                // example, version 1.2, no Build-Date and revision 345 give "1.2-null-345",
                // returned as {"version": ...}.
                entiry.put("version", version + "-" + buildDate + "-" + scmRevision);
                return Response.ok().entity(entiry).build();
            }
        }
        catch (QuamerenException e) {
            // Both the missing-resource failure and the load failure arrive here and become an
            // error response.
            return ExceptionResponseBuilder.build(e);
        }
    }
    
    /**
     * 设置特定包路径运行时log级别
     * @param level 日志级别, TRACE, DEBUG, INFO, WARN, ERROR
     * @param logername 包路径
     */
    @Path("setloglevel")
    @GET
    @Consumes({ "application/xml;charset=utf-8", "application/json;charset=utf-8" })
    @Produces("application/json;charset=utf-8")
    public Response setLogLevel(@QueryParam("level") String level,@QueryParam("logername") String logername) {
        try {
            // Both parameters are required; an empty or missing one ends the request before any
            // configuration is read.
            if(StringUtils.isEmpty(level))
            {
            	throw new BadRequestException("request.deny", "请求参数level 不能为空");
            }
            if(StringUtils.isEmpty(logername))
            {
            	throw new BadRequestException("request.deny", "请求参数logername 不能为空");
            }
            // The config reader resolves the path relative to its own location, and the file
            // must define request.varify.regex.
            try (final InputStream stream = ConfigUtil.getConfigReader().getResourceAsStream(
                        "../env.properties")) {
                properties.load(stream);
            }

            catch (final FileNotFoundException e1) {

                // FileNotFoundException has to be caught ahead of IOException because it is a
                // subclass; both end as the same ForbiddenException.
                LOGGER.error(e1.getMessage());
                throw new ForbiddenException("request.deny", String.format("读取env.properties配置文件错误"));

            }
            catch (final IOException e) {

                LOGGER.error(e.getMessage());
                throw new ForbiddenException("request.deny", String.format("读取env.properties配置文件错误"));

            }
            // Without the pattern the request is refused outright, so the verification step below
            // is never skipped.
            if (null == properties.getProperty("request.varify.regex")) {
                throw new ForbiddenException("request.deny", String.format("env.properties配置没有request.varify.regex参数"));
            }
            String regex = properties.getProperty("request.varify.regex");
            RequestVarificationUtil.varifyRequest(request, regex);
            try{
                // Acts on the log4j logger named by logername, which log4j creates if it does not
                // exist yet. Level.toLevel falls back to DEBUG for an unrecognised name, so
                // level=VERBOSE sets DEBUG rather than failing.
                org.apache.log4j.Logger.getLogger(logername).setLevel(Level.toLevel(level));
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                // A failure here is reported with status 200 and an explanatory text body, not
                // with an error status.
                return Response.status(Response.Status.OK).entity("设置日志级别失败：程序内部错误！").build();
            }

            return Response.status(Response.Status.OK).entity(String.format("已将包路径%s设置日志级别为%s！", logername, level)).build();
            
        } catch (QuamerenException e) {
            return ExceptionResponseBuilder.build(e);
        }
    }
    
    /**
     * 获得当前主机信息
     */
    @Path("hostinfo")
    @GET
    @Consumes({ "application/xml;charset=utf-8", "application/json;charset=utf-8" })
    @Produces("application/json;charset=utf-8")
    public Response hostinfo() {
    	// Sigar relies on a native library, so logging java.library.path shows where the JVM
    	// searches for it.
    	LOGGER.info(String.format("java.library.path is ： %s", System.getProperty("java.library.path")));
        try {
            // The same configuration load and request verification as in setLogLevel must pass
            // before any host data is gathered.
            try (final InputStream stream = ConfigUtil.getConfigReader().getResourceAsStream(
                        "../env.properties")) {
                properties.load(stream);
            }

            catch (final FileNotFoundException e1) {

                LOGGER.error(e1.getMessage());
                throw new ForbiddenException("request.deny", String.format("读取env.properties配置文件错误"));

            }
            catch (final IOException e) {

                LOGGER.error(e.getMessage());
                throw new ForbiddenException("request.deny", String.format("读取env.properties配置文件错误"));

            }
            if (null == properties.getProperty("request.varify.regex")) {
                throw new ForbiddenException("request.deny", String.format("env.properties配置没有request.varify.regex参数"));
            }
            String regex = properties.getProperty("request.varify.regex");
            RequestVarificationUtil.varifyRequest(request, regex);
         
	    	Sigar sigar = new Sigar();
	    	
	    	CpuPerc[] cpuList = null;
	    	
	    	List ioList = new ArrayList<Object>();
	    	Map<String, Object> entiry = new HashMap<String, Object>();
	        List cpuUseds = new ArrayList<Double>();
	    	Mem mem=null;
	    	
            OperatingSystem os = OperatingSystem.getInstance();

	    	try {
				// There is one CpuPerc per logical CPU. getCombined is the busy fraction from 0 to
				// 1, so 0.25 means a quarter busy, and CpuPerc.format shows it as a percentage in
				// the log.
				cpuList = sigar.getCpuPercList();
				for (CpuPerc cpu : cpuList)
		    	{   
		    		LOGGER.info("Sys :" + CpuPerc.format(cpu.getCombined()));
		    		cpuUseds.add(cpu.getCombined());
		    	}
				//view memory
				mem = sigar.getMem();
				
				//view all network interface
				String[] ifNames = sigar.getNetInterfaceList();	
	            // Each interface contributes a map holding its name and its cumulative received
	            // and sent packet counts.
	            for (String name : ifNames) {
	                NetInterfaceStat ifstat = sigar.getNetInterfaceStat(name);
	                Map map =new HashMap<String, Object>();
	                map.put("name", name);
	                map.put("rxPacket", ifstat.getRxPackets());
	                map.put("txPacket", ifstat.getTxPackets());
	                ioList.add(map);
                }
			} catch (SigarException e) {
				// Any Sigar failure aborts the whole snapshot; because this throws, mem is always
				// set when the lines below run.
				throw new InternalErrorException(e);
			} finally {
				sigar.close();
			}
	    	
	    	// The response holds cpuUsed as the list of fractions, memory as the Mem total in
	    	// bytes, os as the architecture string, and io as the interface list.
	    	entiry.put("cpuUsed", cpuUseds);
	    	entiry.put("memory", mem.getTotal());
	    	entiry.put("os", os.getArch());
	    	entiry.put("io", ioList);
	    	return Response.ok().entity(entiry).build();
        } catch (QuamerenException e) {
            return ExceptionResponseBuilder.build(e);
        }
    }
}
