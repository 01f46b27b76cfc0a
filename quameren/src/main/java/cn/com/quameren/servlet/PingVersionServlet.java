/*
 * Answers GET and POST with a JSON object holding a version string, built once in init from the
 * web application's MANIFEST.MF. The static version starts as "local build" and stays that way
 * when the manifest is missing or cannot be read.
 */
package cn.com.quameren.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class PingVersionServlet extends HttpServlet {
    
    private static final transient Logger LOGGER = LoggerFactory.getLogger(PingVersionServlet.class);
    
    private static String version = "local build";
    
	public void init(ServletConfig config) throws ServletException {
		try {
            String relativeWarPath = "/META-INF/MANIFEST.MF";
            InputStream versionStream = config.getServletContext().getResourceAsStream(relativeWarPath);
            if (versionStream != null) {
                Properties versionProp = new Properties();
                // Manifest lines of the form "Key: value" load as properties because Properties
                // accepts a colon as separator; the try-with-resources closes the stream.
                try (InputStream closing = versionStream) {
                    versionProp.load(versionStream);
                    String buildDate = versionProp.getProperty("Build-Date");
                    String scmRevision = versionProp.getProperty("SCM-Revision");
                    if(StringUtils.isNotBlank(versionProp.getProperty("Implementation-Version"))){
                        version = versionProp.getProperty("Implementation-Version");
                    }
                    // Missing headers appear as "null": Implementation-Version 1.2, no Build-Date
                    // and SCM-Revision abc give "1.2-null-abc". Without Implementation-Version the
                    // prefix stays "local build".
                    version = version + "-" + buildDate + "-" + scmRevision;
                } catch (IOException e) {
                    LOGGER.warn(String.format("加载资源的%s文件出错。%s", relativeWarPath, e.getMessage()));
                }    
            } else {
                LOGGER.warn(String.format("没有发现%s资源文件。", relativeWarPath));
            }
		} catch (Exception e) {
			LOGGER.warn("初始化失败,失败原因：", e);
		}
	}
	
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException {
	    PrintWriter printWriter = resp.getWriter();
	    resp.setCharacterEncoding("UTF-8");
        resp.setContentType("application/json");
        // The body is built by concatenation, for example {"version":"1.2-null-abc"}.
        printWriter.print("{\"version\":\"" + version + "\"}");
        printWriter.flush();
	}
	
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException {
	    doGet(req, resp);
	}
}
