/*
 * Private Guice module that installs a MyBatis setup from "<moduleName>-mybatis-config.xml" and
 * binds classes under cn.com.quameren.ws by naming convention for each bindings entry, exposing
 * only managers, named managers and named mappers. Unlike GuicePrivateModule, it reads properties
 * through ConfigUtil from "<moduleName>.properties" with no environment part, and it adds no scope
 * to its bindings.
 */
package cn.com.quameren.ws.guice;

import cn.com.quameren.util.ExceptionUtil;
import cn.com.quameren.util.configmanagement.ConfigUtil;
import cn.com.quameren.ws.ibatis.mapper.BaseMapper;

import com.google.inject.AbstractModule;
import com.google.inject.Key;
import com.google.inject.PrivateModule;
import com.google.inject.Scopes;
import com.google.inject.name.Names;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.mybatis.guice.XMLMyBatisReplicableModule;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Private Module, will search from rootPackage to find whatever you want.
 * 
 */
public class MybatisDataBaseModule extends PrivateModule {
	private static final transient Logger LOGGER = LoggerFactory
			.getLogger(MybatisDataBaseModule.class);
	private String moduleName;
	private Map<String, String> bindings;

	public MybatisDataBaseModule(String moduleName, Map<String, String> bindings) {
		this.moduleName = moduleName;
		this.bindings = bindings;
	}

	@Override
	protected void configure() {
		// initial database configuration module
		install(createMybatisModule());

		// Keys are object names and values are sub-domains. A missing class is logged per entry,
		// and the remaining entries are still bound.
		for (Map.Entry<String, String> item : bindings.entrySet()) {
			try {
				bindDatabase("cn.com.quameren.ws", item.getValue(),
						item.getKey());
			} catch (ClassNotFoundException e) {
				LOGGER.error(e.getMessage());
			}
		}
	}

	private AbstractModule createMybatisModule() {
		final Properties props = loadProperties();
		return new XMLMyBatisReplicableModule() {
			@Override
			protected void initialize() {
				setClassPathResource(MybatisDataBaseModule.this.moduleName + "-mybatis-config.xml");
				setEnvironmentId("production");
				addProperties(props);
				// Every property also becomes an injectable @Named String constant.
				Names.bindProperties(binder(), props);
			}
		};
	}

	private Properties loadProperties() {
		Properties props = null;
		Properties rsp = new Properties();
		try {

			props = ConfigUtil.getConfigReader().getResourceAsProperties(moduleName + ".properties");

			String database = (String) props.get("database");
			// Without a database key, the whole file is returned with database set to empty,
			// rather than the filtered copy.
			if (database == null) {
				props.put("database", "");
				return props;
			}
			props.put("database", database + "/");
			rsp.put("database", database + "/");

			// copy the keys prefixed by the database name, without that prefix
			for (Object key : props.keySet()) {
				if (!(key instanceof String)) {
					continue;
				}

				if (((String) key).startsWith(database)) {
					// With database=orders, orders.url becomes url, because the +1 removes the
					// separator after the name. Keys not under that name are left out of the
					// result.
					String tempkey = ((String) key).substring(database.length() + 1);
					rsp.put(tempkey, props.get(key));
				}
			}
		} catch (IOException e) {
			// On failure the result stays empty, and MyBatis starts without properties.
			LOGGER.error(ExceptionUtil.getLogMessage(e));
		}
		return rsp;
	}

	private void bindDatabase(String databaseNamespace, String subDomain,
			String objectName) throws ClassNotFoundException {
		// The sub-domain is joined with no dot added, so a non-empty one must end with one. For
		// example, Order with trade. gives cn.com.quameren.ws.service.trade.OrderManager.
		if (!objectName.endsWith("Db")) {
			String mapperName = databaseNamespace + ".ibatis.mapper."
					+ subDomain + objectName + "Mapper";
			String managerName = databaseNamespace + ".service." + subDomain
					+ objectName + "Manager";
			String managerImplName = databaseNamespace + ".service.impl."
					+ subDomain + objectName + "ManagerImpl";

			@SuppressWarnings("rawtypes")
			Class mapperClass = Class.forName(mapperName, true, this.getClass().getClassLoader());
			@SuppressWarnings("rawtypes")
			Class managerClass = Class.forName(managerName, true, this.getClass().getClassLoader());
			@SuppressWarnings("rawtypes")
			Class managerImplClass = Class.forName(managerImplName, true, this.getClass().getClassLoader());

			// NO_SCOPE adds no scope of its own, so whether an instance is reused depends on the
			// target class's own binding or annotations.
			bind(managerClass).to(managerImplClass).in(Scopes.NO_SCOPE);
			bind(managerClass).annotatedWith(Names.named(objectName + "Manager")).to(managerImplClass).in(Scopes.NO_SCOPE);
			bind(BaseMapper.class).annotatedWith(Names.named(objectName + "Mapper")).to(mapperClass).in(Scopes.NO_SCOPE);

			// PrivateModule specific
			expose(managerClass);
			expose(Key.get(managerClass, Names.named(objectName + "Manager")));
			expose(Key.get(BaseMapper.class, Names.named(objectName + "Mapper")));
		} else {
			// Names ending in Db skip the mapper and the interface, so only the ManagerImpl is
			// bound to itself and exposed. For example, UserDb gives
			// service.impl.UserDbManagerImpl.
			String managerImplName = databaseNamespace + ".service.impl."
					+ subDomain + objectName + "ManagerImpl";
			@SuppressWarnings("rawtypes")
			Class managerImplClass = Class.forName(managerImplName, true, this.getClass().getClassLoader());
			bind(managerImplClass);
			
			expose(managerImplClass);
		}
	}
}
