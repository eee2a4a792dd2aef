package com.sap.vmc.cache.spi;

import com.sap.vmc.cache.exception.PluginException;

import java.util.Properties;

/**
 * A plug-in of the cache (storage, eviction policy, cache reader). The cache
 * keeps one registered instance per global name and gets one instance per
 * region from it through getInstance; that instance is given its context,
 * initialized, started, and at last shut down.
 */
public interface Pluggable {

    public Pluggable getInstance() throws PluginException;

    public void setPluginContext(PluginContext context);

    /**
     * Called after setPluginContext, so the region name is already known here.
     */
    public void init(String globalName, Properties props) throws PluginException;

    public void start() throws PluginException;

    public void shutdown();

    public String getName();
}
