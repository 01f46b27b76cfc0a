/*
 * Runs the built example WAR in embedded Jetty on a free localhost port. It sends requests through
 * one shared Jersey client with small helpers for GET, JSON bodies and JSON parsing. The
 * configpath system property is set before the server starts and can be changed later with
 * useConfig.
 */
package cn.com.quameren.example;

import cn.com.quameren.util.configmanagement.ConfigUtil;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.io.File;
import java.net.InetSocketAddress;

import javax.servlet.ServletContext;

import net.sf.json.JSONObject;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The example application as the README runs it: the built WAR in Jetty, with configpath set.
 * Classes load from the test class path first, so a test sees the application's loggers and injector.
 */
public class ExampleServer {

    /**
     * Relative to the working directory; useConfig turns it into an absolute path.
     */
    public static final String CONFIG = "config/example";

    /**
     * One client shared by every server and test; it is never destroyed.
     */
    private static final Client CLIENT = Client.create();

    /**
     * Port 0 lets the system pick a free port; resource reads the real port from the connector
     * after start.
     */
    private final Server server = new Server(new InetSocketAddress("localhost", 0));

    private final WebAppContext webApp = new WebAppContext();

    /**
     * The config property must be set before start so the application sees it while starting. The
     * WAR path expects the package build to have run first.
     */
    public ExampleServer(String configFolder) throws Exception {
        useConfig(configFolder);
        webApp.setWar("target/quameren-example.war");
        webApp.setContextPath("/");
        webApp.setParentLoaderPriority(true);
        server.setHandler(webApp);
        server.start();
    }

    /**
     * A JVM-wide property, so it reaches a server that is already running whenever the application
     * reads it again.
     */
    public static void useConfig(String configFolder) {
        System.setProperty(ConfigUtil.CONFIG_PATH, new File(configFolder).getAbsolutePath());
    }

    public WebResource resource(String path) {
        // The InetSocketAddress constructor gives the server one connector, so index 0 is that
        // connector; the port is only known after start.
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        return CLIENT.resource("http://localhost:" + port + path);
    }

    public ClientResponse get(String path) {
        return resource(path).get(ClientResponse.class);
    }

    /**
     * Sends the string as an application/json body with any HTTP method name, e.g. POST or PUT.
     */
    public ClientResponse send(String method, String path, String json) {
        return resource(path).type("application/json").method(method, ClientResponse.class, json);
    }

    /**
     * Reads the body as text and parses it as a JSON object; an array body would not parse here.
     */
    public static JSONObject json(ClientResponse response) {
        return JSONObject.fromObject(response.getEntity(String.class));
    }

    public ServletContext getServletContext() {
        return webApp.getServletContext();
    }

    /**
     * Stops Jetty only; the shared client stays usable by other servers.
     */
    public void stop() throws Exception {
        server.stop();
    }
}
