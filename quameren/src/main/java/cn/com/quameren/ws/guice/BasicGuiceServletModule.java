/*
 * Guice servlet module that binds the JSON reader and writer and the Jersey container exception
 * mapper as singletons, and binds a DeployEnvironment named "env". The environment comes from
 * setEnvironment if that was called before the injector runs configureServlets. Otherwise it comes
 * from the "env" key of env.properties, and otherwise it is "local".
 */
package cn.com.quameren.ws.guice;

import cn.com.quameren.util.configmanagement.ConfigUtil;
import cn.com.quameren.ws.util.JSONReader;
import cn.com.quameren.ws.util.JSONWriter;

import com.google.inject.CreationException;
import com.google.inject.Scopes;
import com.google.inject.name.Names;
import com.sun.jersey.guice.JerseyServletModule;

import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic servlet module binding the JSON serializers, the container exception
 * handler and the deploy environment.
 */
public class BasicGuiceServletModule extends JerseyServletModule {
	private static final transient Logger LOGGER = LoggerFactory.getLogger(BasicGuiceServletModule.class);
	private String environment;
	
	@Override
	protected void configureServlets() {
		try {
			// bind serializer
			bind(JSONWriter.class).in(Scopes.SINGLETON);
			bind(JSONReader.class).in(Scopes.SINGLETON);

			bind(JerseyContainerExceptionHandler.class).in(Scopes.SINGLETON);
			
			//read env variable
			DeployEnvironment de = new DeployEnvironment();
			// A value set through setEnvironment takes precedence, and env.properties is read only
			// when none was set.
			if(environment == null) {
				String env = this.getInitParameter("env");
				if (env != null) {
					de.setEvn(env);
				} else {
					de.setEvn("local");
				}
			} else {
				de.setEvn(environment);
			}
			bind(DeployEnvironment.class).annotatedWith(Names.named("env")).toInstance(de);
		} catch (CreationException e) {
			LOGGER.error(e.getMessage());
		}
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}
	
	public String getEnvironment() {
		return environment;
	}
	
	/**
	 * Reloads ../env.properties through ConfigUtil on every call. If loading fails, the Properties
	 * stays empty, so the result is null and configureServlets turns that into "local".
	 */
	public String getInitParameter(String name) {
		Properties props = new Properties();
		try {
			props = ConfigUtil.getConfigReader().getResourceAsProperties(
					"../env.properties");
		} catch (IOException e) {
			LOGGER.warn("can't find env.properties");
		}
		return props.getProperty(name);
	}

}
