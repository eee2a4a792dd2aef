package com.sap.vmc.cache.impl.config;

/**
 * Users of the core cache use this class to create the ConfigurationStore objects
 */
public abstract class ConfigurationStoreFactory
{
    /**
     * 
     * @param cacheAppName the application prefix the configuration store works for
     * @return ConfigurationStore
     */
    public static synchronized ConfigurationStore getConfigurationStore(String cacheAppName)
    {
        // A new SCConfigurationStore is built on every call, so two calls with the same prefix
        // never return the same object.
        return new SCConfigurationStore(cacheAppName);
    }
}
