/*
 * Builds a new ConfigReader on every call from the current configpath system property, which may
 * be unset.
 */
package cn.com.quameren.util.configmanagement;

/**
 * 应用配置目录的入口。目录由系统属性configpath指定，共用的env.properties位于其上一级目录。
 *
 */
public class ConfigUtil {

    public static final String CONFIG_PATH = "configpath";

    public static ConfigReader getConfigReader() {
        return new ConfigReader(System.getProperty(CONFIG_PATH));
    }
}
