package com.sap.vmc.cache.admin;

/**
 * Statistics of the cache or of one region: gets, hits and evictions, summed over the VMs.
 *
 * @see CacheAdminFactory#getGlobalCacheMonitor()
 * @see CacheRegionAdmin#getMonitor()
 */
public interface Monitor {

    /**
     * Returns the current size of the cache (bytes), 0 where it is not known.
     */
    public long getCurrentCacheSize();

    /**
     * Returns the number of get operations.
     */
    public long getTotalNumberOfGets();

    /**
     * Returns the number of get operations that found their object.
     */
    public long getSuccessfulNumberOfGets();

    /**
     * Returns the number of objects evicted during a put.
     */
    public long getNumberOfOnPutEvictions();

    /**
     * Returns the size of the objects evicted during a put.
     */
    public long getSizeOfOnPutEvictions();

    /**
     * Returns the number of objects evicted in the background.
     */
    public long getNumberOfBackgroundEvictions();

    /**
     * Returns the size of the objects evicted in the background.
     */
    public long getSizeOfBackgroundEvictions();
}
