/*
 * Builds the application's Guice injector from two modules: a MyBatis module that reads its XML
 * configuration under the production environment id, and a servlet module. The servlet module gets
 * a resource-binding map with an Item entry. It also binds the discovery resource and serves
 * /version from the version servlet.
 */
package cn.com.quameren.example;

import cn.com.quameren.resource.DiscoveryInterfaceResource;
import cn.com.quameren.servlet.PingVersionServlet;
import cn.com.quameren.ws.guice.GuiceConfig;
import cn.com.quameren.ws.guice.GuiceServletModule;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Scopes;

import java.util.HashMap;
import java.util.Map;

import org.mybatis.guice.XMLMyBatisModule;

/**
 * 示例应用的启动：与GuiceConfig相同的两个模块，绑定Item及发现接口、版本Servlet
 *
 */
public class ExampleGuiceConfig extends GuiceConfig {

	@Override
	public Injector getInjector() {
		// Each key names a model to bind, here Item, behind the /item resource the integration
		// tests call; the value is left empty.
		Map<String, String> resourceBindings = new HashMap<String, String>();
		resourceBindings.put("Item", "");

		return Guice.createInjector(new Module[] {
				new XMLMyBatisModule() {
					@Override
					protected void initialize() {
						// Chooses which environment block of the MyBatis XML configuration
						// supplies the data source and transaction settings.
						setEnvironmentId("production");
					}
				},
				new GuiceServletModule("cn.com.quameren.ws",
						"cn.com.quameren.ws", resourceBindings, true) {
					@Override
					protected void bindExtends() {
						bind(DiscoveryInterfaceResource.class);
						// Guice Servlet needs singleton scope for any servlet mapped with
						// serve(...).with(...).
						bind(PingVersionServlet.class).in(Scopes.SINGLETON);
						serve("/version").with(PingVersionServlet.class);
					}
				}
		});
	}
}
