package com.sap.vmc.cache.admin;

import com.sap.vmc.cache.CacheRegion;
import com.sap.vmc.cache.core.ElementConfiguration;
import com.sap.vmc.cache.impl.RequestMonitor;
import com.sap.vmc.cache.impl.config.ConfigurationStore;

/**
 * The cache region admin interface.
 *
 * @see CacheRegion
 */
public interface CacheRegionAdmin extends CacheRegion {

    /**
     * This method returns the RegionConfiguration object for this region.
     *
     * @return RegionConfiguration
     */
    public RegionConfiguration getRegionConfiguration();

    /**
     * This method returns the ElementConfiguration that is assigned to
     * this region.
     *
     * @return ElementConfiguration
     */
    public ElementConfiguration getElementConfiguration();

    /**
     * Returns the creation timestamp of this region.
     *
     * @return Timestamp (milliseconds) when the region was created.
     */
    public long getCreationTimeStamp();

    /**
     * Returns the priority associated with this region (cf. {@link RegionPriority}).
     *
     * @return Priority of this region.
     */
    public long getPriority();

    /**
     * Returns whether this region is empty or not.
     *
     * @return <code>true</code> if this region does not contain any objects, <code>false</code> otherwise.
     */
    public boolean isEmpty();

    /**
     * Evicts all objects within this region.
     */
    public boolean evict();

    /**
     * Returns the size (heap size estimation) of this region.
     *
     * @return Size of this region.
     */
    public int getSize();

    /**
     * Returns the size (heap size estimation) of this region.
     *
     * @return Size of this region.
     */
    public long getSizeLong();

    /**
     * Returns the number of elements in this region.
     *
     * @return Number of elements in this region.
     */
    public int getCount();

    /**
     * Metadata the configuration store keeps for this region.
     */
    public ConfigurationStore.RegionMetaData getRegionMetaData();

    /**
     * Checks the state of the region considering the boundaries associated
     * with this region. Based on that check an eviction may be performed.
     */
    public void checkEviction();

    /**
     * Monitor for this region.
     */
    public Monitor getMonitor();

    /**
     * Request monitor for this region.
     */
    public RequestMonitor getRequestMonitor();

}
