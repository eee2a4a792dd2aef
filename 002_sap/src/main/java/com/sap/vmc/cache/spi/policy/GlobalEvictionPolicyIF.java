package com.sap.vmc.cache.spi.policy;

/**
 * Provides the interface for a GlobalEvictionPolicy plug-in.
 */
public interface GlobalEvictionPolicyIF {
    
    /**
     * Increments the current cache size.
     * @param cacheSize cache size delta
     */
    void increment(long cacheSize);

    /**
     * Returns the current size in bytes which is allocated by the cache.
     *
     * @return The current total size in bytes occupied by cache elements. Can be negative due to overheads.
     */
    long getCurrentCacheSize();

    /**
     * Returns the critical cache size limit in bytes.
     *
     * @return The critical cache size limit in bytes, 0 means no limit.
     */
    long getCriticalCacheLimit();
}
