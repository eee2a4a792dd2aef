/*
 * A do-nothing eviction policy whose callbacks return fixed values, so it keeps no key metadata,
 * never offers an eviction candidate and reports zero count and size, while its lifecycle methods
 * have empty bodies.
 */
package com.sap.vmc.cache.impl.spi.policy;

import com.sap.vmc.cache.core.ElementAttributes;
import com.sap.vmc.cache.core.ElementConfiguration;
import com.sap.vmc.cache.exception.PluginException;
import com.sap.vmc.cache.spi.Pluggable;
import com.sap.vmc.cache.spi.PluginContext;
import com.sap.vmc.cache.spi.policy.EvictionPolicy;

import java.io.Serializable;
import java.util.Properties;

public class NullEvictionPolicy implements EvictionPolicy, Serializable {

    private static final String EVICTION_POLICY_NAME = "NullEvictionPolicy";
    private static final String EVICTION_POLICY_DESCRIPTION = "Null implementation of eviction policy interface";
    
    /**
     * The returned size change is always 0, since nothing is recorded for the key.
     */
    public long onPut(String key, String group, int size, int attrSize, ElementConfiguration elmConf) {
        return 0; 
    }

    /**
     * Returning true treats every access as valid, as no time-to-live or absolute eviction time is
     * checked here.
     */
    public boolean onAccess(String key) {
        return true;
    }

    public long onRemove(String key) {
        return 0;
    }

    public long onInvalidate(String key) {
        return 0;
    }
    public int getCount() {
        return 0;
    }
    
    public long getSize() {
        return 0;
    }

    /**
     * Null means no key is offered for eviction, whatever the cache holds.
     */
    public String choose() {
        return null;
    }

    /**
     * No key is ever reported as known, matching the null attributes returned below.
     */
    public boolean exists(String key) {
        return false;
    }

    public ElementAttributes getElementAttributes(String key) {
        return null;
    }

    /**
     * Each call gives a fresh instance; it holds no state, so instances behave alike.
     */
    public Pluggable getInstance() throws PluginException {
        return new NullEvictionPolicy();
    }

    public void setPluginContext(PluginContext context) {
    }

    public void init(String GlobalRegionName, Properties props) throws PluginException {
    }

    public void start() throws PluginException {
    }

    public void stop() {
    }

    public void shutdown() {
    }

    public String getName() {
        return EVICTION_POLICY_NAME;
    }

    public String getDescription() {
        return EVICTION_POLICY_DESCRIPTION;
    }

    public long getLastUsedTime() {
        return 0;
    }
}
