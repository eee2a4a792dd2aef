package com.sap.vmc.config;

/**
 * The configuration management service: configurations by application and logical name.
 */
public interface ConfigManager {

    /**
     * @return whether configurations can be read
     */
    public boolean isAvailable();

    /**
     * @return the names of the applications that have configurations
     */
    public String[] getAvailableApplications();

    /**
     * @return the configurations of an application, an empty array if there are none
     */
    public ConfigInfo[] getConfigurationInfos(String appName);

    /**
     * Reads the newest version of a configuration; a custom configuration of the same name is
     * merged over the base one.
     * @return the configuration, or <code>null</code> if none exists with these names
     * @throws ConfigException if it cannot be read
     */
    public Configuration retrieveConfig(String appName, String logicalName) throws ConfigException;
}
