package com.sap.vmc.cache.admin;

import com.sap.vmc.cache.core.QuotaLevel;
import com.sap.vmc.cache.core.RegionConfigurationInfo;
import com.sap.vmc.cache.core.RegionPriority;
import com.sap.vmc.cache.core.RegionScope;
import com.sap.vmc.cache.exception.CacheException;

import java.util.Map;

/**
 * Stores region specific configuration parameters (e.g. storage, eviction, etc.)
 * <br><br>
 * The parameters stored in a RegionConfiguration object can be defined, read, and
 * overwritten. E.g. the name of the eviction policy is returned even if it
 * has not been explicitly defined via the <code>setEvictionPolicyName(String)</code>
 * method.
 *
 */
public interface RegionConfiguration extends RegionConfigurationInfo {

    /**
     * One mebibyte: 1048576 = 1024 * 1024 bytes.
     */
    public static final int MB = 1048576;

    /**
     * Name of the 'base SC LRU eviction policy'.
     * 
     * @see EvictionPolicy
     */
    public static final String BASE_SC_LRU_EVICTION_POLICY = "/vmc/eviction/base_sc_lru_eviction_policy";

    /**
     * Name of the 'base SC copy-only storage'.
     * 
     * @see StoragePlugin
     */
    public static final String BASE_SC_COPYONLY_STORAGE = "/vmc/storage/base_sc_copyonly_storage";

    /**
     * Name of the 'base fast SC copy-only storage'.
     * 
     * @see StoragePlugin
     */
    public static final String BASE_FAST_SC_COPYONLY_STORAGE = "/vmc/storage/base_fast_sc_copyonly_storage";

    /**
     * Name of the 'base SC mappable storage'.
     * 
     * @see StoragePlugin
     */
    public static final String BASE_SC_MAPPABLE_STORAGE = "/vmc/storage/base_sc_mappable_storage";

    /**
     * Name of the 'base fast SC mappable storage'.
     * 
     * @see StoragePlugin
     */
    public static final String BASE_FAST_SC_MAPPABLE_STORAGE = "/vmc/storage/base_fast_sc_mappable_storage";

    /**
     * Name of the 'base local soft hashmap storage'.
     * 
     * @see StoragePlugin
     */
    public static final String BASE_LOCAL_SOFT_HASHMAP_STORAGE = "/vmc/storage/base_local_soft_hashmap_storage";

    /**
     * The only built-in policy name listed here whose path sits under /vmc/storage rather than
     * /vmc/eviction.
     */
    public static final String BASE_NULL_EVICTION_POLICY = "/vmc/storage/base_null_eviction_policy";

    /**
     * Default region invalidation scope.
     */
    public static final RegionScope DEFAULT_INVALIDATION_SCOPE = RegionScope.SCOPE_INSTANCE;

    /**
     * Default region size quotas (capacity, warning, error).
     */
    public static final long[] DEFAULT_SIZE_QUOTA = {50* MB,40* MB,30* MB};

    /**
     * Default region count quotas (capacity, warning, error).
     */
    public static final int[] DEFAULT_COUNT_QUOTA = {10000, 9000, 8000};

    /**
     * Default flag to indicate whether a region's data are synchronized with 
     * other cache regions that belong to the same region.
     */
    public static final boolean DEFAULT_SYNCHRONIZATION_MODE = false;

    /**
     * Default flag to indicate that debug info related to the region's behavior
     * is traced.
     */
    public static final boolean DEFAULT_TRACE_MODE = false;

    /**
     * Default flag to indicate that cache misses should be stored in a 'cache miss'
     * map.
     */
    public static final boolean DEFAULT_STORE_READER_MISSES = true;

    /**
     * Default flag to indicate that a region is client dependent.
     */
    public static final boolean DEFAULT_CLIENT_DEPENDENT = false;

    /**
     * Default storage plugin.
     */
    public static final String DEFAULT_STORAGE_PLUGIN = BASE_SC_COPYONLY_STORAGE;

    /**
     * Default region scope.
     */
    public static final RegionScope DEFAULT_REGION_SCOPE = RegionScope.SCOPE_INSTANCE;

    /**
     * Default eviction policy.
     */
    public static final String DEFAULT_EVICTION_POLICY = BASE_SC_LRU_EVICTION_POLICY;

    /**
     * Default region priority.
     */
    public static final RegionPriority DEFAULT_REGION_PRIORITY = RegionPriority.MEDIUM;

    /**
     * Default cache reader
     */
    public static final String DEFAULT_CACHE_READER = null;

    /**
     * This method sets the invalidation scope for this region.
     *
     * @param invalidationScope The invalidation scope
     */
    public void setInvalidationScope(RegionScope invalidationScope);

    /**
     * Sets the size of this region for the given quota level.
     *
     * @param quotaLevel Quota level.
     * @param size Region size.
     */
    public void setSizeQuota(QuotaLevel quotaLevel, long size);

    /**
     * Sets the size of this region for the given quota level.
     *
     * @param quotaLevel Quota level.
     * @param size Region size.
     */
    public void setSizeQuota(QuotaLevel quotaLevel, int size);

    /**
     * Sets all size quotas by reading out the given map.
     * The size quotas are indicated by the quota level key whereas the size
     * value is the value.
     *
     * @param sizeQuotas Size quotas.
     */
    public void setSizeQuota(Map sizeQuotas);

    /**
     * Sets the count of this region for the given quota level.
     *
     * @param quotaLevel Quota level.
     * @param count Object count.
     */
    public void setCountQuota(QuotaLevel quotaLevel, int count);

    /**
     * Sets all count quotas by reading out the given map.
     * The count quotas are indicated by the quota level key whereas the count
     * value is the value.
     *
     * @param countQuotas Count quotas.
     */
    public void setCountQuota(Map countQuotas);

    /**
     * Associates this region with the given eviction policy (by name).
     *
     * @param evictionPolicyName Name of eviction policy.
     * @exception CacheException Thrown if the eviction policy is not known.
     * @see EvictionPolicy
     */
    public void setEvictionPolicyName(String evictionPolicyName) throws CacheException;

    /**
     * Associates this region with the given storage plugin (by name).
     *
     * @param storagePluginName Name of storage plugin
     * @exception CacheException Thrown if the storage plugin is not known.
     * @see StoragePlugin
     */
    public void setStoragePluginName(String storagePluginName) throws CacheException;

    /**
     * Associates the given cache reader with the region.
     *
     * @param cacheReaderName Name of cache reader plugin.
     * @exception CacheException Thrown if the cache reader is not known.
     * @see CacheReader
     */    
    public void setCacheReaderName(String cacheReaderName) throws CacheException;

    /**
     * Activates the trace for this region. <b>This sets the trace mode in 
     * RegionConfiguration object that is not yet attached to a real region.</b>
     */
    public void setTraceMode(boolean traceMode);

    /**
     * Sets the synchronization mode of this region. <b>This sets the synchronization
     * mode in RegionConfiguration object that is not yet attached to a real region.</b>
     *
     * @param synchronization Flag indicating whether this region is synchronized
     * with the other regions with the same name (in the same cache context).
     */
    public void setSynchronous(boolean synchronization);

    /**
     * Sets the flag, which indicates whether cache misses are stored or not.
     *
     * @param storeReaderMisses Flag indicating whether cache misses are stored.
     */
    public void setStoreReaderMiss(boolean storeReaderMisses);

    /**
     * Sets the flag, which indicates whether this region is client dependent.
     *
     * @param clientDependent Flag indicating whether this region is
     * client dependent.
     */
    public void setClientDependent(boolean clientDependent);

    /**
     * Sets the priority of this region. The priority of a region determines the
     * "level" of interest given to this particular region.
     *
     * @param priority Region priority.
     */
    public void setRegionPriority(RegionPriority priority);

}
