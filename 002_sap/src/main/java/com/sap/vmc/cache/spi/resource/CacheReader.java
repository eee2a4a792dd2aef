package com.sap.vmc.cache.spi.resource;

import com.sap.vmc.cache.spi.Pluggable;

import java.util.Map;

/**
 * A plug-in that reads the objects the cache does not hold yet.
 */
public interface CacheReader extends Pluggable {

    /**
     * @return the object of the key, or null if the reader has none
     */
    public CacheObject get(String key, Object args);

    /**
     * @param keys the keys to read, each with its arguments
     * @return the {@link CacheObject}s read, by key
     */
    public Map get(Map keys);
}
