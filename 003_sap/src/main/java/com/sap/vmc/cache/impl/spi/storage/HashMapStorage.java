/*
 * Supplies a plain HashMap as the backing map for the inherited map-based storage, and reports its
 * own name and description.
 */
package com.sap.vmc.cache.impl.spi.storage;

import com.sap.vmc.cache.exception.PluginException;
import com.sap.vmc.cache.spi.Pluggable;

import java.util.HashMap;
import java.util.Map;

/**
 * Storage plugin based on a {@link HashMap}.
 */
public class HashMapStorage extends AbstractMapStorage {
    private static final String STORAGE_NAME = "HashMapStorage";
    private static final String STORAGE_DESCRIPTION =
        "Storage plugin based on a HashMap";
    
    
    Map createStorageMap() {
        return new HashMap();
    }
    
    
    /**
     * Each call returns a new, separate instance rather than this one.
     */
    public Pluggable getInstance() throws PluginException {
        return new HashMapStorage();
    }
    
    public String getName() {
        return STORAGE_NAME;
    }
    
    public String getDescription() {
        return STORAGE_DESCRIPTION;
    }
}
