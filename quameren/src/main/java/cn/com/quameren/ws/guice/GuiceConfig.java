/*
 * Servlet context listener that builds the application's Guice injector and keeps the most
 * recently started instance in a static field, so code outside Guice can reach the injector
 * through getStaticInjector. On startup it resolves the environment, lets the Guice base class
 * create the injector via getInjector, reads that injector back from the servlet context and then
 * starts a GuiceLifecycleListener. Shutdown runs the base class first and the lifecycle listener
 * after it.
 */
package cn.com.quameren.ws.guice;

import cn.com.quameren.util.configmanagement.ConfigUtil;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.servlet.GuiceServletContextListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContextEvent;

import org.mybatis.guice.XMLMyBatisModule;

public class GuiceConfig extends GuiceServletContextListener {

	private static GuiceConfig staticInstance = null;
	protected String environment = "prod";
	protected GuiceLifecycleListener guiceLifecycleListener;
	protected Injector injector;

	@Override
	public void contextInitialized(ServletContextEvent servletContextEvent) {
		this.environment = getInitParameter("env");
		// An empty value counts as missing, so "env=" in env.properties also yields "prod".
		if (this.environment == null || this.environment.length() == 0) {
			this.environment = "prod";
		}
		super.contextInitialized(servletContextEvent);
		// The base listener's contextInitialized has already stored its injector under this
		// attribute name, so this picks up that same injector instead of building another.
		injector = (Injector) servletContextEvent.getServletContext().getAttribute(Injector.class.getName());
		setStaticInstance(this);
		
		guiceLifecycleListener = new GuiceLifecycleListener();
		guiceLifecycleListener.contextInitialized(servletContextEvent);
	}

	@Override
	public void contextDestroyed(ServletContextEvent servletContextEvent) {
		super.contextDestroyed(servletContextEvent);
		// Null when startup failed before the lifecycle listener was created.
		if (guiceLifecycleListener != null) {
			guiceLifecycleListener.contextDestroyed(servletContextEvent);
		}
	}

	public String getInitParameter(String prop) {
		Properties props = new Properties();
		try {
			props = ConfigUtil.getConfigReader()
					.getResourceAsProperties("../env.properties");
		} catch (IOException e) {
			System.out.print("can't find env.properties");
		}
		return props.getProperty(prop);
	}

	public static GuiceConfig getStaticInstance() {
		return staticInstance;
	}

	public static void setStaticInstance(GuiceConfig guiceConfig) {
		staticInstance = guiceConfig;
	}

	/**
	 * Returns null until contextInitialized has completed on some instance.
	 */
	public static Injector getStaticInjector() {
		Injector injector = null;
		if (getStaticInstance() != null) {
			injector = getStaticInstance().injector;
		}
		return injector;
	}

	public String getEnvironment() {
		return environment;
	}

	public Injector getInjector() {
		// Called by the base listener during startup, and each call builds a new injector. The
		// bindings map is empty, so GuiceServletModule binds no manager, mapper or resource
		// classes here, and MyBatis uses the "production" environment of its XML configuration.
		Map<String, String> resourceBindings = new HashMap<String, String>();

		return Guice.createInjector(new Module[] {
				new XMLMyBatisModule() {
					@Override
					protected void initialize() {
						setEnvironmentId("production");
					}
				},
				new GuiceServletModule("cn.com.quameren.ws",
						"cn.com.quameren.ws", resourceBindings, true)
		});
	}
}
