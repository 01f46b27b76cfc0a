/*
 * Starts its own example servers to check start-up and shutdown behaviour. The first test checks
 * that, under the verify configuration, configuration checking logs one error for each unreachable
 * entry and leaves no checking thread running after stop. The second checks that the injector is
 * published in the servlet context and that stopping empties the MyBatis connection pool.
 */
package cn.com.quameren.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.com.quameren.servlet.ConfigVerifyServlet;
import cn.com.quameren.ws.guice.GuiceConfig;

import com.google.inject.Injector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/** What the example application does when it starts and stops. */
public class ExampleLifecycleIT {

    @Test
    public void configVerifyLogsEachUnreachableUrl() throws Exception {
        // Copy-on-write because the appender is called from whichever threads log while the test
        // thread polls the size.
        final List<String> errors = new CopyOnWriteArrayList<String>();
        Logger logger = Logger.getLogger(ConfigVerifyServlet.class);
        // Keeps the rendered text of ERROR and higher events from the ConfigVerifyServlet logger
        // only.
        AppenderSkeleton appender = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                if (event.getLevel().isGreaterOrEqual(Level.ERROR)) {
                    errors.add(event.getRenderedMessage());
                }
            }

            // Nothing to release, and no layout is needed because only rendered messages are kept.
            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        };
        // Attached before the server starts so errors logged during start-up are captured.
        logger.addAppender(appender);
        ExampleServer server = new ExampleServer("src/test/config/verify");
        try {
            // Polls every 100 ms, for up to 100 rounds (about 10 s), until two errors have
            // arrived.
            for (int i = 0; i < 100 && errors.size() < 2; i++) {
                Thread.sleep(100);
            }
            // The extra half second lets a third error show up, so the exact count of 2 below is
            // meaningful.
            Thread.sleep(500);
        } finally {
            server.stop();
            logger.removeAppender(appender);
        }
        // Each checking thread must end within 5 s of stop; the match is on the class-name suffix.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("$PropertiesCheckThread")) {
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
        }
        assertEquals(errors.toString(), 2, errors.size());
        String logged = errors.toString();
        // One error is for the closed URI entry and one for bad.properties; good.properties must
        // not be logged.
        assertTrue(logged, logged.contains("closed.uri=http://localhost:1/closed"));
        assertTrue(logged, logged.contains("filename = bad.properties"));
        assertFalse(logged, logged.contains("good.properties"));
    }

    @Test
    public void stoppingReleasesThePooledConnections() throws Exception {
        ExampleServer server = new ExampleServer(ExampleServer.CONFIG);
        // A successful insert makes the pool open a connection and take it back as idle.
        assertEquals(201, server.send("POST", "/item", "{\"name\":\"pool-" + System.nanoTime() + "\"}").getStatus());
        // The application stores its injector in the servlet context under the Injector class
        // name, and it must be the same object GuiceConfig holds statically.
        Injector injector = (Injector) server.getServletContext().getAttribute(Injector.class.getName());
        assertSame(injector, GuiceConfig.getStaticInjector());
        PooledDataSource pool = (PooledDataSource) injector.getInstance(SqlSessionFactory.class).getConfiguration()
                .getEnvironment().getDataSource();
        assertTrue(pool.getPoolState().getIdleConnectionCount() > 0);

        server.stop();
        // After stop the pool must hold neither idle nor active connections.
        assertEquals(0, pool.getPoolState().getIdleConnectionCount() + pool.getPoolState().getActiveConnectionCount());
    }
}
