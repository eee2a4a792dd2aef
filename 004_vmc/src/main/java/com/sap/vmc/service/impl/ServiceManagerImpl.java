package com.sap.vmc.service.impl;

import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.Configuration;
import com.sap.vmc.config.impl.ConfigurationImpl;
import com.sap.vmc.config.persistence.file.XMLConfigReader;
import com.sap.vmc.service.core.ServiceLocator;
import com.sap.vmc.service.core.ServiceManager;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The service framework, run from the framework configuration: an XML file named by the setting
 * <code>vmc.framework.config</code>, else <code>framework-config.xml</code> on the class path.
 * <pre>
 *  &lt;framework-config&gt;
 *    &lt;libraries&gt;
 *      &lt;library&gt;&lt;name&gt;Logging&lt;/name&gt;&lt;class&gt;...&lt;/class&gt;...&lt;/library&gt;
 *    &lt;/libraries&gt;
 *    &lt;services&gt;
 *      &lt;service&gt;...&lt;/service&gt;
 *    &lt;/services&gt;
 *    &lt;application-containers&gt;...&lt;/application-containers&gt;
 *  &lt;/framework-config&gt;
 * </pre>
 * Loading a library loads its classes, whose static initializers register the implementation.
 * The services are started as one service layer on the first request for a service (see
 * {@link ServiceConfiguration} for a service entry).
 */
public class ServiceManagerImpl extends ServiceManager {

    /** The setting that names the framework configuration file. */
    public static final String CONFIG_PROPERTY = "vmc.framework.config";

    private static final String CONFIG_RESOURCE = "framework-config.xml";

    private static final String subloc = "ServiceManagerImpl";

    private static Configuration msUsedConfiguration;

    private static final String LAYER_NAME = "framework";

    /** The layer of the framework's services, which the locator is. */
    private ServiceLayer layer;

    /** The layer being started, handed out to requests made while the services start. */
    private ServiceLayer startingLayer;

    /**
     * @return the framework configuration, read on the first call; <code>null</code> if it cannot
     *         be read
     */
    public static synchronized Configuration getUsedFrameworkConfiguration() {
        // Read lazily, once. On failure the field stays null, so every later call tries to read
        // the file again.
        if (msUsedConfiguration == null) {
            String file = System.getProperty(CONFIG_PROPERTY);
            try {
                // The system property names a file path and takes priority; only without it is the
                // class path searched.
                InputStream is = (file != null) ? new FileInputStream(file)
                    : ServiceManagerImpl.class.getClassLoader().getResourceAsStream(CONFIG_RESOURCE);
                // getResourceAsStream returns null rather than throwing, so a missing resource is
                // turned into an exception to reach the same error report.
                if (is == null) {
                    throw new java.io.FileNotFoundException(CONFIG_RESOURCE + " on the class path");
                }
                try {
                    msUsedConfiguration = new ConfigurationImpl(XMLConfigReader.readConfig(is, null));
                } finally {
                    // Closed even when parsing fails.
                    is.close();
                }
            } catch (Exception e) {
                // logging may not be installed yet: it is itself a library of this configuration
                System.err.println("Cannot read the framework configuration: " + e);
            }
        }
        return msUsedConfiguration;
    }

    protected void load(String name) {
        Configuration config = getUsedFrameworkConfiguration();
        if (config == null) {
            return;
        }
        // Every library entry with a matching name is loaded, so a name listed twice loads the
        // classes of both entries.
        ConfigNode[] libraries = config.getConfigNode().findConfigurations("libraries/library");
        for (int i = 0; i < libraries.length; i++) {
            ConfigNode nameNode = libraries[i].getChildNode("name");
            if (nameNode != null && name.equals(nameNode.getString())) {
                ConfigNode[] classes = libraries[i].getChildNodes("class");
                for (int k = 0; k < classes.length; k++) {
                    try {
                        // initialize=true runs the static initializers, which register the
                        // implementation, as GuidGeneratorImpl does. A missing class is only
                        // reported and the other classes still load.
                        Class.forName(classes[k].getString(), true, ServiceManagerImpl.class.getClassLoader());
                    } catch (ClassNotFoundException e) {
                        System.err.println("Class " + classes[k].getString() + " of library " + name + " not found");
                    }
                }
            }
        }
    }

    /**
     * Synchronized, so only one thread starts the layer and others wait until it is done. A
     * service asking for services during start on the same thread re-enters the lock and gets
     * startingLayer.
     */
    protected synchronized ServiceLocator locator() {
        if (layer == null) {
            if (startingLayer != null) {
                // a service asks for services while the services start
                return startingLayer;
            }
            try {
                layer = startServices();
            } catch (Exception e) {
                LoggingWrapper.traceThrowable(500, subloc, "Cannot start the service framework", e);
                throw new IllegalStateException("Cannot start the service framework: " + e);
            } finally {
                // Cleared on success and on failure. After a failure the layer stays null, so the
                // next call tries the start again.
                startingLayer = null;
            }
        }
        return layer;
    }

    private ServiceLayer startServices() throws Exception {
        Configuration config = getUsedFrameworkConfiguration();
        if (config == null) {
            throw new IllegalStateException("no framework configuration");
        }
        ServiceLayer started = new ServiceLayer(ServiceConfigurationList.fillFromConfig(config.getConfigNode()),
                                                null, LAYER_NAME);
        // Set before start() so that requests made by the services while they start find this
        // layer instead of starting another.
        startingLayer = started;
        started.start();
        return started;
    }
}
