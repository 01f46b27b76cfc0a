/*
 * Checks that the network endpoints named in the configuration files can be reached, right after
 * init and then every five minutes. init reads every file ConfigUtil lists and matches each
 * property value against ActiveMQ failover, MySQL JDBC and HTTP URL patterns. It stores one
 * checker per target in the static propertySet map. A PropertiesCheckThread started at the end of
 * init shares that map and calls verifyConnectivity on each entry in a loop, and destroy
 * interrupts it. Failures are only logged, and service ignores all requests.
 */
package cn.com.quameren.servlet;

import cn.com.quameren.util.configmanagement.ConfigUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigVerifyServlet extends GenericServlet {

    private final static transient Logger LOGGER = LoggerFactory.getLogger(ConfigVerifyServlet.class);

    private final static String REGEX_MQBROKER_URL = "^failover:\\(tcp://([\\w|\\d|\\.]+):(\\d+)\\).*";

    /**
     * Only whether this matches is used, because init passes the whole URL to MysqlConfigEntity
     * rather than the host and port groups.
     */
    private final static String REGEX_DATABASE_URL = "^jdbc:mysql://([\\w|\\d|\\.]+):(\\d+).*";
    
    private final static String REGEX_HTTP_URL = "^http://([\\w|\\d|\\.]+)(:(\\d*))?/.*";

    private Pattern activemq = null;

    private Pattern database = null;
    
    private Pattern http = null;

    /**
     * Socket targets are keyed by "ip:port" and MySQL targets by their full URL, so entries
     * sharing a key are checked once per pass. Being static, the map is shared by all instances
     * and by the check thread.
     */
    private static Map<String, ConfigEntityI> propertySet = new HashMap<String, ConfigEntityI>();

    private PropertiesCheckThread thread = null;

    @Override
    public void init() throws ServletException {
        super.init();
        LOGGER.info("Starting Servlet...");
        activemq = Pattern.compile(REGEX_MQBROKER_URL);
        database = Pattern.compile(REGEX_DATABASE_URL);
        http = Pattern.compile(REGEX_HTTP_URL);

        Properties properties;
        Matcher matcher = null;
        String[] fileArray = ConfigUtil.getConfigReader().getPropertyFiles();
        // A null or empty file list still starts the check thread, which then has nothing to
        // verify.
        if (fileArray != null && fileArray.length > 0) {
            for (String file : fileArray) {
                LOGGER.debug(String.format("加载配置文件：%s", file));
                try {
                    properties = ConfigUtil.getConfigReader().getResourceAsProperties(file);
                    Iterator<Map.Entry<Object, Object>> iter = properties.entrySet().iterator();
                    Map.Entry<Object, Object> entry;
                    while (iter.hasNext()) {
                        entry = iter.next();
                        // Each value is tried against the ActiveMQ, MySQL and HTTP patterns in
                        // that order. The first match decides the entity type, continue skips the
                        // rest, and values matching none are ignored.
                        final String propValue = entry.getValue().toString().trim();
                        matcher = activemq.matcher(propValue);
                        if (matcher.matches()) {
                            addNormalEntity(file, entry, matcher.group(1), matcher.group(2));
                            continue;
                        }

                        matcher = database.matcher(propValue);
                        if (matcher.matches()) {
                            // Credentials come from database.username and database.password in the
                            // same file, whichever key held the URL.
                            addMysqlEntity(file, propValue,
                                    properties.getProperty("database.username"),
                                    properties.getProperty("database.password"));
                            continue;
                        }
                        
                        matcher = http.matcher(propValue);
                        if (matcher.matches()) {
                            if(matcher.group(3) == null){
                                addNormalEntity(file, entry, matcher.group(1), "80");
                            }else{
                                addNormalEntity(file, entry, matcher.group(1), matcher.group(3));
                            }
                            continue;
                        }
                    }
                } catch (IOException e) {
                    LOGGER.error(String.format("加载配置文件失败: %s", file), e);
                }
            }
        }
        thread = new PropertiesCheckThread(propertySet);
        thread.start();
    }

    /**
     * A later file with the same URL replaces the earlier entity, so the later credentials and
     * file name are the ones checked.
     */
    private void addMysqlEntity(String file, String url, String username, String password) {
        MysqlConfigEntity entity = new MysqlConfigEntity(url, username, password, file);
        propertySet.put(url, entity);
    }

    private void addNormalEntity(String file, Map.Entry<Object, Object> entry, String h, String p) {
        try {
            String ip = InetAddress.getByName(h).getHostAddress();
            Integer port = Integer.parseInt(p);
            String key = ip + ":" + port;
            // Only this method stores ip:port keys, while MySQL keys are full jdbc URLs, so an
            // existing entry under this key was created as a NormalConfigEntity.
            if (propertySet.containsKey(key)) {
                ((NormalConfigEntity) propertySet.get(key)).addProperty(file, entry.getKey().toString(), entry.getValue()
                        .toString());
            } else {
                NormalConfigEntity entity = new NormalConfigEntity(ip, port);
                entity.addProperty(file, entry.getKey().toString(), entry.getValue().toString());
                propertySet.put(key, entity);
            }
        } catch (UnknownHostException e) {
            LOGGER.error(String.format("检查配置文件%s时出现未知机器名异常: host = %s, key = %s, value = %s", file, h, entry.getKey()
                    .toString(), entry.getValue().toString()), e);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Stops the check thread when it is sleeping or when it next sleeps, since sleep throws on
        // a pending interrupt.
        if (thread != null) {
            thread.interrupt();
        }
        LOGGER.info("Ending Servlet...");
    }

    @Override
    public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
        // 不处理请求，配置检查由后台线程完成
    }

    protected interface ConfigEntityI {
        public abstract void verifyConnectivity();
    }

    /**
     * Checks one host and port by opening a TCP socket; addProperty records every file, key and
     * value that pointed here, so one failure logs one error per property.
     */
    protected class NormalConfigEntity implements ConfigEntityI {
        private String ipAddress;

        private Integer port;

        private List<String[]> propertySet = new ArrayList<String[]>();

        public NormalConfigEntity(String ipAddress, Integer port) {
            this.ipAddress = ipAddress;
            this.port = port;
        }

        public void addProperty(String fileName, String key, String value) {
            propertySet.add(new String[] { fileName, key, value });
        }

        @Override
        public void verifyConnectivity() {
            InetAddress addr;
            Socket socket = null;
            try {
                addr = InetAddress.getByName(ipAddress);
                socket = new Socket(addr, port);
                socket.setSoTimeout(100);
                if (socket != null && socket.isConnected()) {
                    return;
                }
            } catch (IOException e) {
                for (String[] prop : propertySet) {
                    LOGGER.error(String.format("文件%s属性%s=%s校验失败：ip = %s, port = %d", prop[0], prop[1], prop[2],
                            ipAddress, port));
                }
            } finally {
                // The socket is closed whether or not the check succeeded, so repeated passes do
                // not leave connections open.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        LOGGER.warn(String.format("关闭测试SOCKET连接失败: address = %s, port = %d, msg = %s", ipAddress, port,
                                e.getMessage()), e);
                    }
                }
            }
        }
    }

    /**
     * Checks a MySQL URL by opening and closing a JDBC connection with the stored credentials. Any
     * exception, including a missing driver class, is logged with the source file name.
     */
    protected class MysqlConfigEntity implements ConfigEntityI {
        private String url;

        private String username;

        private String password;

        private String file;

        public MysqlConfigEntity(String url, String username, String password, String file) {
            this.url = url;
            this.username = username;
            this.password = password;
            this.file = file;
        }

        @Override
        public void verifyConnectivity() {
            Connection con = null;
            try {
                Class.forName("com.mysql.jdbc.Driver");
                con = DriverManager.getConnection(url, this.username, this.password);
            } catch (Exception e) {
                LOGGER.error(String.format("Mysql数据库连接配置校验失败：filename = %s, error = %s", this.file, e.getMessage()));
            } finally {
                if (con != null) {
                    try {
                        con.close();
                    } catch (SQLException e) {
                        LOGGER.warn(String.format("Mysql数据库连接配置检查关闭数据库连接失败：filename = %s, msg = %s", this.file, e
                                .getMessage()));
                    }
                }
            }
        }
    }

    protected class PropertiesCheckThread extends Thread {
        /**
         * The constructor replaces this empty map, so the thread iterates over the servlet's own
         * propertySet.
         */
        private Map<String, ConfigEntityI> propertySet = new HashMap<String, ConfigEntityI>();

        public PropertiesCheckThread(Map<String, ConfigEntityI> propertySet) {
            this.propertySet = propertySet;
        }

        @Override
        public void run() {
            // Each pass checks every entity and then sleeps 300000 ms, five minutes; an interrupt
            // during sleep logs a warning and ends the thread.
            while (true) {
                for (ConfigEntityI e : propertySet.values()) {
                    e.verifyConnectivity();
                }
                try {
                    Thread.sleep(300000);
                } catch (InterruptedException e) {
                    LOGGER.warn(e.getMessage(), e);
                    return;
                }
            }
        }
    }

}
