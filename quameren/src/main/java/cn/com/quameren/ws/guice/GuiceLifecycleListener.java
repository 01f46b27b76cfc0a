/*
 * On startup, takes the Injector stored in the servlet context under the Injector class name. On
 * shutdown, if that injector has a SqlSessionFactory binding whose data source is a MyBatis
 * PooledDataSource, the listener force-closes its pooled connections. The attribute must already
 * be set when contextInitialized runs; otherwise nothing is released.
 */
package cn.com.quameren.ws.guice;

import com.google.inject.Binding;
import com.google.inject.Injector;
import com.google.inject.Key;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.sql.DataSource;

import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 记住GuiceConfig建立的Injector，应用停止时释放其MyBatis环境的连接池中的数据库连接
 *
 */
public class GuiceLifecycleListener implements ServletContextListener {
	private static final transient Logger LOGGER = LoggerFactory.getLogger(GuiceLifecycleListener.class);
	private Injector injector;

	@Override
	public void contextInitialized(ServletContextEvent servletContextEvent) {
		// Null when the attribute is missing, which turns contextDestroyed into a no-op.
		injector = (Injector) servletContextEvent.getServletContext().getAttribute(Injector.class.getName());
	}

	@Override
	public void contextDestroyed(ServletContextEvent servletContextEvent) {
		if (injector == null) {
			return;
		}
		// getExistingBinding returns null rather than creating a just-in-time binding, so an
		// injector without MyBatis is left alone.
		Binding<SqlSessionFactory> binding = injector.getExistingBinding(Key.get(SqlSessionFactory.class));
		if (binding != null) {
			DataSource dataSource = binding.getProvider().get().getConfiguration().getEnvironment().getDataSource();
			// Data sources of other types are not closed here.
			if (dataSource instanceof PooledDataSource) {
				((PooledDataSource) dataSource).forceCloseAll();
				LOGGER.info("已释放数据库连接池中的连接");
			}
		}
	}
}
