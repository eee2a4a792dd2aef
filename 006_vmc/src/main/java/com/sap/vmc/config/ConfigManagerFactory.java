package com.sap.vmc.config;

import com.sap.vmc.service.core.ServiceManager;

/**
 * A factory for the configuration management service.
 */
public abstract class ConfigManagerFactory {
    /**
     * Returns ConfigManager instance for this JVM.
     *
     * @return The configuration management service
     */
    public static ConfigManager getInstance() {
        // This is lazy and unsynchronized. A null from the service lookup is not cached, so the
        // next call tries the lookup again.
        if(msInstance == null) {
            msInstance = (ConfigManager)ServiceManager.getServiceObject("ConfigManagement");
        }
        return msInstance;
    }

    // protected methods

    /**
     * Sets the instance of the configuration management service. The instance
     * can be set only once.
     *
     * @param instance the ConfigManager instance
     */
    protected static void setInstance(ConfigManager instance) {
        // This throws if an instance already exists, including one cached by getInstance, so it
        // must run before the first getInstance call.
        if(msInstance != null) throw new IllegalStateException();
        msInstance = instance;
    }
    private static ConfigManager msInstance;
}
