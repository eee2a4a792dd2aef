package com.sap.vmc.cache.spi;

/**
 * What the cache tells a plug-in about the region it serves.
 */
public interface PluginContext {

    /**
     * The region this plug-in instance was created for.
     */
    public String getRegionName();
}
