/*
 * Exercises ConfigUtil and ConfigReader against a temporary folder tree, with the configpath
 * property pointing at an app folder whose parent holds env.properties. One test reads a
 * properties file above that folder and one inside it, including Chinese text. It also checks that
 * only .properties names are listed. The other test checks that an empty folder, missing files and
 * an unset property show up as an empty list or as a FileNotFoundException.
 */
package cn.com.quameren.util.configmanagement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigUtilTest {

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @After
    public void clearProperty() {
        // The system property is shared by the whole JVM, so clearing it keeps one test's folder
        // from leaking into the next test.
        System.clearProperty(ConfigUtil.CONFIG_PATH);
    }

    private void write(File file, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        // Writes UTF-8 bytes to match how ConfigReader decodes them.
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void readsTheNamedFolderAndEnvPropertiesAboveIt() throws IOException {
        File app = root.newFolder("app");
        write(new File(root.getRoot(), "env.properties"), "env=local\n");
        write(new File(app, "db.properties"), "database.url=jdbc:mysql://localhost:3306/x\nname=中文\n");
        // A non-properties file that getPropertyFiles must filter out.
        write(new File(app, "notes.txt"), "not a property file");
        System.setProperty(ConfigUtil.CONFIG_PATH, app.getPath());

        ConfigReader reader = ConfigUtil.getConfigReader();
        // ../ works because names are joined to the folder with new File(folder, name).
        assertEquals("local", reader.getResourceAsProperties("../env.properties").getProperty("env"));
        String[] files = reader.getPropertyFiles();
        assertArrayEquals(new String[] { "db.properties" }, files);
        assertEquals("中文", reader.getResourceAsProperties(files[0]).getProperty("name"));
    }

    @Test
    public void missingFileOrFolderIsFileNotFound() throws IOException {
        // The root here holds no env.properties, so both lookups below miss.
        System.setProperty(ConfigUtil.CONFIG_PATH, root.newFolder("empty").getPath());
        assertEquals(0, ConfigUtil.getConfigReader().getPropertyFiles().length);
        for (String path : Arrays.asList("absent.properties", "../env.properties")) {
            try {
                ConfigUtil.getConfigReader().getResourceAsStream(path);
                // Reached only when no exception was thrown; an AssertionError is not a
                // FileNotFoundException, so it escapes the catch.
                throw new AssertionError(path);
            } catch (FileNotFoundException expected) {
            }
        }
        System.clearProperty(ConfigUtil.CONFIG_PATH);
        try {
            // With no folder set, the failure comes from getResourceAsStream before any stream is
            // opened.
            ConfigUtil.getConfigReader().getResourceAsProperties("../env.properties");
            throw new AssertionError("no folder set");
        } catch (FileNotFoundException expected) {
        }
    }
}
