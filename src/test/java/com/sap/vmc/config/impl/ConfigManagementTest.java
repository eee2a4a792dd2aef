/*
 * Tests ConfigManagerImpl, which serves configurations from the shipped defaults, from a folder
 * named by the DIR_PROPERTY system property and from the database when OPENSQL_PROPERTY is "true".
 * In each test a system property is set first, and only then is a new manager created and init
 * called, so the stores it reads are fixed at that point. An @After method clears both properties
 * so no test inherits another's store setup. A further test round-trips a properties file through
 * PropertyConfigReader and PropertyConfigWriter.
 */
package com.sap.vmc.config.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sap.vmc.config.ConfigManager;
import com.sap.vmc.config.ConfigManagerFactory;
import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.persistence.XMLUpload;
import com.sap.vmc.config.persistence.file.PropertyConfigReader;
import com.sap.vmc.config.persistence.file.PropertyConfigWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/**
 * Configurations read by the configuration management service from its stores: the configuration
 * folder (XML and properties files) and the database.
 */
public class ConfigManagementTest {

    @After
    public void clearSettings() {
        System.clearProperty(ConfigManagerImpl.DIR_PROPERTY);
        System.clearProperty(ConfigManagerImpl.OPENSQL_PROPERTY);
    }

    @Test
    public void theShippedLoggingConfigurationIsServed() throws Exception {
        ConfigManager manager = ConfigManagerFactory.getInstance();
        ConfigNode root = manager.retrieveConfig("vmc_runtime", "logging").getConfigNode("LoggingService");
        // Configurations below a node are found by a slash-separated path of child names.
        assertEquals(Boolean.TRUE, root.findConfiguration("Writer/TraceWriter/Indexing").getBoolean());
        assertEquals("\n", root.findConfiguration("Formatter/TraceFormatter/LineSeparator").getProperty("code"));
        // An unknown configuration name gives null rather than an exception.
        assertNull(manager.retrieveConfig("vmc_runtime", "nothing"));
    }

    @Test
    public void theNewestCustomVersionIsMergedOverTheNewestBaseVersion() throws Exception {
        File dir = Files.createTempDirectory("config").toFile();
        // Only the newest base version counts, so version_002 supplies name "base" and its size 20
        // is overridden by the custom file's 30, while "old" from version_001 never appears.
        write(new File(dir, "app/base/version_001/cache.xml"), "<cache><size>10</size><name>old</name></cache>");
        write(new File(dir, "app/base/version_002/cache.xml"), "<cache><size>20</size><name>base</name></cache>");
        write(new File(dir, "app/custom/cache.properties"), "cache.size=30\n");
        // The folder must be set before init.
        System.setProperty(ConfigManagerImpl.DIR_PROPERTY, dir.getPath());
        ConfigManagerImpl manager = new ConfigManagerImpl();
        manager.init();

        // The application is asked for as "APP" while its folder is "app", and the test expects
        // the lookup to find it.
        ConfigNode root = manager.retrieveConfig("APP", "cache").getConfigNode();
        assertEquals(30, root.getChildNode("size").intValue());
        assertEquals("base", root.getChildNode("name").getString());
        // The reported location is the custom file, the one whose value won.
        assertTrue(manager.getLocation("app", "cache").getPath().endsWith("cache.properties"));
    }

    @Test
    public void aConfigurationUploadedToTheDatabaseIsRead() throws Exception {
        // A nanoTime suffix keeps uploads from earlier runs in the same database from matching.
        String app = "TEST" + System.nanoTime();
        String xml = "<listeners><container name=\"rfc\"><listener>com.sap.Listener</listener></container></listeners>";
        XMLUpload.uploadXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), false, null, null, null,
                            app, "notification", 1, true, XMLUpload.PERSISTENCE_OPENSQL, null, "test");
        // The database store must be switched on before init.
        System.setProperty(ConfigManagerImpl.OPENSQL_PROPERTY, "true");
        ConfigManagerImpl manager = new ConfigManagerImpl();
        manager.init();

        ConfigNode container = manager.retrieveConfig(app, "notification").getConfigNode("listeners")
            .getChildNode("container");
        // Attributes of an XML element are read as properties, and element text is read as the
        // node's string.
        assertEquals("rfc", container.getProperty("name"));
        assertEquals("com.sap.Listener", container.getChildNode("listener").getString());
    }

    @Test
    public void theRootsPropertiesOfAPropertiesFileAreWrittenBackUnderTheirNames() throws Exception {
        File file = File.createTempFile("config", ".properties");
        write(file, "size=30\n");
        ConfigNode root = new PropertyConfigReader().readConfig(file, new Properties());
        new PropertyConfigWriter().writeConfig(file, root, new Properties());
        // Writing the root back must keep each property under its own key, so a second read again
        // gives size "30".
        assertEquals("30", new PropertyConfigReader().readConfig(file, new Properties()).getProperty("size"));
    }

    private static void write(File file, String content) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.close();
    }
}
