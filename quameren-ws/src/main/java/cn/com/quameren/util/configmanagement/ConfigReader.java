/*
 * Resolves file names against one configuration folder and opens them either as raw streams or as
 * UTF-8 properties. It also lists the .properties files in that folder. A null folder is kept as
 * null. Opening a file then fails with a FileNotFoundException that names the configpath property,
 * and listing returns null. Names are joined with new File(folder, name), so relative names such
 * as ../env.properties reach the parent folder.
 */
package cn.com.quameren.util.configmanagement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取应用配置目录中的文件，文件名相对于该目录
 *
 */
public class ConfigReader {

    private final File folder;

    public ConfigReader(String folder) {
        this.folder = folder == null ? null : new File(folder);
    }

    public InputStream getResourceAsStream(String name) throws FileNotFoundException {
        if (folder == null) {
            throw new FileNotFoundException("没有设置配置目录的系统属性" + ConfigUtil.CONFIG_PATH);
        }
        return new FileInputStream(new File(folder, name));
    }

    public Properties getResourceAsProperties(String name) throws IOException {
        InputStream stream = getResourceAsStream(name);
        try {
            Properties properties = new Properties();
            // A UTF-8 reader is used instead of Properties.load(InputStream), which assumes
            // ISO-8859-1, so Chinese values survive.
            properties.load(new InputStreamReader(stream, "UTF-8"));
            return properties;
        } finally {
            // Closing in finally releases the file even when load throws.
            stream.close();
        }
    }

    /**
     * 配置目录中全部.properties文件的文件名
     */
    public String[] getPropertyFiles() {
        if (folder == null) {
            return null;
        }
        // File.list gives an empty array for an empty folder and null when the path is not a
        // readable directory; the order of names is not fixed.
        return folder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".properties");
            }
        });
    }
}
