package com.sap.vmc.cache.admin;

import com.sap.vmc.cache.exception.CacheException;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The cache admin interface: defines and looks up the regions of one application context and
 * reports the global cache limits.
 *
 * @see CacheAdminFactory
 */
public interface CacheAdmin {

    /**
     * Applies the cache configuration of an application: its plugins and regions.
     *
     * @return <code>false</code> if the configuration had been applied before.
     */
    public boolean applyConfiguration(String appName, String logicalName) throws CacheException;

    /**
     * Defines a region with the default region and element configuration.
     *
     * @param name Name of the region.
     * @return The admin of the new region.
     */
    public CacheRegionAdmin defineRegion(String name) throws CacheException;

    /**
     * Returns the admin of a region, or <code>null</code> if the region does not exist.
     */
    public CacheRegionAdmin getRegion(String name);

    /**
     * Returns the admin of the copy of a client dependent region for the client of the current
     * request if <code>clientDependent</code>; <code>null</code> if the region is not client
     * dependent.
     */
    public CacheRegionAdmin getRegion(String name, boolean clientDependent);

    /**
     * Returns the admin of the copy of a client dependent region for the given client, or
     * <code>null</code> if the region is not client dependent.
     */
    public CacheRegionAdmin getRegion(String name, String client);

    /**
     * Iterates the admins of the regions.
     *
     * @param withoutBaseRegions <code>true</code> to leave out the base regions.
     */
    public Iterator iterateRegions(boolean withoutBaseRegions);

    /**
     * Returns the names of the regions.
     */
    public Set getRegionSet();

    /**
     * Returns the metadata of the plugins (name to ConfigurationStore.PluginMetaData).
     */
    public Map getPluginMetaData();

    /**
     * Returns the metadata of the regions (name to ConfigurationStore.RegionMetaData).
     */
    public Map getRegionMetaData();

    /**
     * Returns the applications whose configuration has been applied.
     */
    public Map getAppNames();

    /**
     * Returns the current size of the cache.
     */
    public long getCurrentCacheSize();

    /**
     * Returns the upper limit of the cache size.
     */
    public long getUpperCacheLimit();

    /**
     * Returns the critical limit of the cache size.
     */
    public long getCriticalCacheLimit();

    /**
     * Returns the cache size at which eviction starts.
     */
    public long getStartOfEvictionCacheLimit();
}
