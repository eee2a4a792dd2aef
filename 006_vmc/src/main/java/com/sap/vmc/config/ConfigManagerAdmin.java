package com.sap.vmc.config;

import java.net.URI;

/**
 * Administration view of the configuration management service.
 */
public interface ConfigManagerAdmin {

    /**
     * @return where the newest configuration of that name is stored, or <code>null</code>
     */
    public URI getLocation(String appName, String logicalName);
}
