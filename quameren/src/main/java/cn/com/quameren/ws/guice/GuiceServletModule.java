/*
 * Jersey servlet module that binds the JSON reader and writer and a DeployEnvironment named "env".
 * For each entry of the bindings map it also binds the manager and mapper classes, and optionally
 * the resource classes, found by naming convention. It then routes every path to Jersey's
 * GuiceContainer. Map keys are domain object names and values are sub-domains, which may be empty.
 * Subclasses can add bindings through bindExtends and read the package roots through the protected
 * getters.
 */
package cn.com.quameren.ws.guice;

import cn.com.quameren.util.configmanagement.ConfigUtil;
import cn.com.quameren.ws.ibatis.mapper.BaseMapper;
import cn.com.quameren.ws.util.JSONReader;
import cn.com.quameren.ws.util.JSONWriter;

import com.google.inject.CreationException;
import com.google.inject.Scopes;
import com.google.inject.name.Names;
import com.sun.jersey.guice.JerseyServletModule;
import com.sun.jersey.guice.spi.container.servlet.GuiceContainer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GuiceServletModule, will search from rootPackage to find whatever you want.
 * 
 */
public class GuiceServletModule extends JerseyServletModule {
	private static final transient Logger LOGGER = LoggerFactory.getLogger(GuiceServletModule.class);
	private Map<String, String> params;
	private String resourcePackage;
	private String databasePackage;
	private Map<String, String> bindings;
	private boolean bindResources; //if true, search for resources; if false not search.

	public GuiceServletModule(String resourcePackage, String databasePackage, Map<String, String> bindings, boolean bindResources) {
		setResourcePackage(resourcePackage);
		setDatabasePackage(databasePackage);

		setBindings(bindings);
		
		this.bindResources = bindResources;

		// Init parameters handed to GuiceContainer, filled in by configureServlets.
		params = new HashMap<String, String>();
	}

	@Override
	protected void configureServlets() {
		try {
			// bind serializer
			bind(JSONWriter.class).in(Scopes.SINGLETON);
			bind(JSONReader.class).in(Scopes.SINGLETON);
			
			DeployEnvironment environment = new DeployEnvironment();
			// A missing env.properties, or one without an env key, gives "local".
			String env = this.getInitParameter("env");
			if(env != null){
				environment.setEvn(env);
			}else{
				environment.setEvn("local");
			}			
			bind(DeployEnvironment.class).annotatedWith(Names.named("env")).toInstance(environment);			
		} catch (CreationException e) {
			LOGGER.error(e.getMessage());
		}
		
		// Database bindings run before resource bindings inside one try. The first missing class
		// therefore stops all remaining bindings, every resource binding included, while the
		// exception is only logged and the servlet is still served.
		try {
			bindDatabase(getBindings());
			if(bindResources) {
				bindResource(getBindings());
			}
		} catch (ClassNotFoundException e) {
			LOGGER.error(e.getMessage());
		}
		bindExtends();

		// Tells Jersey to scan the resource package for root resources and providers.
		params.put("com.sun.jersey.config.property.packages", this.getResourcePackage());
		serve("/*").with(GuiceContainer.class, params);
	}
	
	/**
	 * Reloads ../env.properties on every call. A read failure leaves props empty, so the result is
	 * null.
	 */
	public String getInitParameter(String name) {
		Properties props = new Properties();
		try {
			props = ConfigUtil.getConfigReader()
					.getResourceAsProperties("../env.properties");
		} catch (IOException e) {
			LOGGER.warn("can't find env.properties");
		}
		return props.getProperty(name);
	}

	/**
	 * Runs after the convention bindings, so a subclass must not bind those keys again, since
	 * Guice rejects duplicate bindings.
	 */
	protected void bindExtends() {
		// hook for subclasses to add further bindings
	}

	protected String getResourcePackage() {
		return resourcePackage;
	}

	protected String getDatabasePackage() {
		return databasePackage;
	}

	protected void bindResource(Map<String, String> bindings)
			throws ClassNotFoundException {
		if (bindings != null) {
			for (Map.Entry<String, String> item : bindings.entrySet()) {
				bindResource(item.getKey(), item.getValue());
			}
		}
	}

	protected void bindDatabase(Map<String, String> bindings)
			throws ClassNotFoundException {
		if (bindings != null) {
			for (Map.Entry<String, String> item : bindings.entrySet()) {
				bindDatabase(item.getKey(), item.getValue());
			}
		}
	}

	protected void bindResource(String domainObjectName, String subDomain)
			throws ClassNotFoundException {
		// A non-empty sub-domain gets a dot appended, so callers pass it without one. For example,
		// Order with trade gives <resourcePackage>.resource.trade.OrderResource.
		if (subDomain.length() != 0) {
			subDomain += ".";
		}

		ClassLoader cl = this.getClass().getClassLoader();
		String resourceName = getResourcePackage() + ".resource." + subDomain
				+ domainObjectName + "Resource";

		@SuppressWarnings("rawtypes")
		Class resourceClass = Class.forName(resourceName, true, cl);
		// Untargetted binding with no scope, so Guice builds the resource class directly.
		bind(resourceClass);
	}

	protected void bindDatabase(String domainObjectName, String subDomain)
			throws ClassNotFoundException {
		if (subDomain.length() != 0) {
			subDomain += ".";
		}
		ClassLoader cl = this.getClass().getClassLoader();
		// Unlike resources, these classes come from the database package. For example, Order with
		// trade yields ibatis.mapper.trade.OrderMapper, service.trade.OrderManager and
		// service.impl.trade.OrderManagerImpl.
		String mapperName = getDatabasePackage() + ".ibatis.mapper."
				+ subDomain + domainObjectName + "Mapper";
		String managerName = getDatabasePackage() + ".service." + subDomain
				+ domainObjectName + "Manager";
		String managerImplName = getDatabasePackage() + ".service.impl."
				+ subDomain + domainObjectName + "ManagerImpl";

		@SuppressWarnings("rawtypes")
		Class mapperClass = Class.forName(mapperName, true, cl);
		@SuppressWarnings("rawtypes")
		Class managerClass = Class.forName(managerName, true, cl);
		@SuppressWarnings("rawtypes")
		Class managerImplClass = Class.forName(managerImplName, true, cl);

		// Each manager is reachable both by its interface and by @Named("<object>Manager"), while
		// mappers are reachable only as a named BaseMapper. Class.forName with true has already
		// run the static initializers of all three classes.
		bind(managerClass).to(managerImplClass).in(Scopes.SINGLETON);
		bind(managerClass).annotatedWith(Names.named(domainObjectName + "Manager")).to(managerImplClass).in(Scopes.SINGLETON);
		bind(BaseMapper.class).annotatedWith(Names.named(domainObjectName + "Mapper")).to(mapperClass).in(Scopes.SINGLETON);
	}

	public void setBindings(Map<String, String> bindings) {
		this.bindings = bindings;
	}

	public Map<String, String> getBindings() {
		return bindings;
	}

	public void setResourcePackage(String resourcePackage) {
		this.resourcePackage = resourcePackage;
	}

	public void setDatabasePackage(String databasePackage) {
		this.databasePackage = databasePackage;
	}
}
