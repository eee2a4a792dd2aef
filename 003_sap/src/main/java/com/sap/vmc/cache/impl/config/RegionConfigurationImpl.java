package com.sap.vmc.cache.impl.config;

import com.sap.vmc.cache.admin.RegionConfiguration;
import com.sap.vmc.cache.core.QuotaLevel;
import com.sap.vmc.cache.core.RegionConfigurationInfo;
import com.sap.vmc.cache.core.RegionPriority;
import com.sap.vmc.cache.core.RegionScope;
import com.sap.vmc.cache.impl.util.Utility;
import com.sap.vmc.core.internal.sharing.mutable.MutableBoolean;
import com.sap.vmc.core.internal.sharing.mutable.MutableByte;
import com.sap.vmc.core.internal.sharing.mutable.MutableInteger;
import com.sap.vmc.core.internal.sharing.mutable.MutableLong;
import com.sap.vmc.core.internal.sharing.mutable.MutableStringRef;

import java.io.Serializable;
import java.util.Map;

/**
 * Implementation of RegionConfiguration
 */
public class RegionConfigurationImpl implements RegionConfiguration, Serializable
{
    private String 								region;
    private MutableByte 						regionScope = new MutableByte((byte)0);
    private MutableByte 						invalidationScope = new MutableByte((byte)0);
    private MutableInteger						priority = new MutableInteger(2);
    /**
     * Each array has three slots, indexed by QuotaLevel.toByte(); every quota level reads and
     * writes its own slot.
     */
    private MutableLong.Array 					sizeQuota = new MutableLong.Array(3);
    private MutableInteger.Array 				countQuota = new MutableInteger.Array(3);
    private MutableBoolean						traceFlag = new MutableBoolean(false);
    private MutableBoolean 						isSynchronous = new MutableBoolean(false);
    private MutableBoolean 						storeReaderMiss = new MutableBoolean(false);
    private MutableBoolean 						clientDependent = new MutableBoolean(false);
    private MutableStringRef 					storagePluginName = new MutableStringRef(null);
    private MutableStringRef 					evictionPolicyName = new MutableStringRef(null);
    private MutableStringRef 					cacheReaderName = new MutableStringRef(null);




    /**
     * Create a RegionConfiguration object whose attributes are initialized from the default values
     */
    public RegionConfigurationImpl()
    {
        initDefault();
    }

    /**
     * Create a RegionConfiguration from a RegionConfigurationInfo object.
     *
	 * @param regInfo	The RegionConfigurationInfo instance that will be "translated"
	 * 		into a RegionConfigurationImpl. This parameter should not be null.
     */
    public RegionConfigurationImpl(RegionConfigurationInfo regInfo)
    {
		// Fails before init, so no half-copied configuration can be built from a null source.
		if(regInfo == null)
			throw new NullPointerException("The parameter \"regInfo\" is null");
		init(regInfo);
    }

    //*************** Modifications *****************
    /**
     * Set the invalidation scope.
     *
     * @param scope		Invalidation scope of this region
	 * 		This parameter should not be null.
     */
    public void setInvalidationScope(RegionScope scope)
    {
		if(scope == null)
			throw new NullPointerException("The parameter \"scope\" is null");
        this.invalidationScope.set(scope.toByte());
    }

    /**
     * Set the priority of this region
     *
     * @param priority	Priority of this region
	 * 		This parameter should not be null.
     */
    public void setRegionPriority(RegionPriority priority)
    {
		if(priority == null)
			throw new NullPointerException("The parameter \"priority\" is null");
        this.priority.set(priority.getPriority());
    }

    /**
     *Set a limit value for the size of objects stored in the region
     *
     *@param level	This parameter indicates the level of the limit
	 * 		This parameter should not be null.
     *@param size	The maximum number of bytes allowed for the elements stored in this region
	 * 		The parameter should be a non negative long value.
     */
    public void setSizeQuota(QuotaLevel level, long size)
    {
		if(level == null)
			throw new NullPointerException("The parameter \"level\" is null");
        if(size <0 )
            throw new IllegalArgumentException("The parameter \"size\" is negative");

		// The old value is kept so it can be put back; a rejected call leaves the quotas as they
		// were.
		long oldSize = sizeQuota.getElementAt(level.toByte());
        sizeQuota.setElementAt(level.toByte(), size);
        // The new value is written first and the whole ordering is checked afterwards, because the
        // check reads all three stored levels. With START 100 and CRITICAL 80 the call fails and
        // START goes back to its old value.
        if(!checkSizeInvariant())
		{
			sizeQuota.setElementAt(level.toByte(), oldSize);
            throw new IllegalArgumentException("The invariant \"UPPER_LIMIT\" >= \"CRITICAL_LIMIT\" >= \"START_OF_EVICTION_LIMIT\" does not hold");
		}
    }

    /**
     *Set a limit value for the size of objects stored in the region
     *
     *@param level	This parameter indicates the level of the limit
	 * 		This parameter should not be null.
     *@param size	The maximum number of bytes allowed for the elements stored in this region
	 * 		The parameter should be a non negative int value.
     */
    public void setSizeQuota(QuotaLevel level, int size)
    {
		// The int is widened to long, so each int maps to the same long value and any negative int
		// is refused by the long overload.
		setSizeQuota(level, (long)size);
    }

    /**
     *Set the limit values for the size of objects stored in the region
     *
     *@param levels	The parameter represents a map whose keys are of type QuotaLevel
     * 		The possible (QuotaLevel, value) pairs are:
     * 		(QuotaLevel.Start_of_eviction, a non negative long which specifies the maximum number of bytes allowed for this level)
     * 		(QuotaLevel.Critical_limit, a non negative long which specifies the maximum number of bytes allowed for this level)
     * 		(QuotaLevel.Upper_limit, a non negative long which specifies the maximum number of bytes allowed for this level)
     * 		The constraint "Upper_limit" >= "Critical_limit" >= "Start_of_eviction" should exist
     * 		This parameter should not be null.
     */
    public void setSizeQuota(Map levels)
    {
		if(levels == null)
			throw new NullPointerException("The parameter \"levels\" is null");

        // A key that is absent leaves that level unchanged. A value that is not a Long makes the
        // cast throw ClassCastException before anything is written.
        Long start_of_eviction =  (Long) levels.get(QuotaLevel.START_OF_EVICTION_LIMIT);
		if (start_of_eviction != null && start_of_eviction < 0)
            throw new IllegalArgumentException("The start of eviction limit is negative");

        Long critical_limit = (Long) levels.get(QuotaLevel.CRITICAL_LIMIT);
		if (critical_limit != null && critical_limit < 0)
            throw new IllegalArgumentException("The critical limit is negative");

        Long upper_limit = (Long)levels.get(QuotaLevel.UPPER_LIMIT);
		if (upper_limit != null && upper_limit < 0)
            throw new IllegalArgumentException("The upper limit is negative");

		// The whole array is saved, so a rejected map puts all three levels back, not just the
		// last one written.
		long[] oldValues = new long[sizeQuota.length()];
		MutableLong.Array.copy(sizeQuota, 0, oldValues, 0, sizeQuota.length());
		// The levels are written one at a time and checked only once at the end, so a map may move
		// several levels at once. An order that is wrong only part way through is still accepted.
		if (start_of_eviction != null)
		{
			sizeQuota.setElementAt(QuotaLevel.START_OF_EVICTION_LIMIT.toByte(), start_of_eviction);
		}
		if (critical_limit != null)
		{
			sizeQuota.setElementAt(QuotaLevel.CRITICAL_LIMIT.toByte(), critical_limit);
		}
		if (upper_limit != null)
		{
			sizeQuota.setElementAt(QuotaLevel.UPPER_LIMIT.toByte(), upper_limit);
		}
		if(!checkSizeInvariant())
		{
			MutableLong.Array.copy(oldValues, 0, sizeQuota, 0, sizeQuota.length());
			throw new IllegalArgumentException("The invariant \"UPPER_LIMIT\" >= \"CRITICAL_LIMIT\" >= \"START_OF_EVICTION_LIMIT\" does not hold");
		}
    }

    /**
     * Set a limit value for the number of objects stored in the region
     * @param level	This parameter indicates the level of the limit
	 * 		This parameter should not be null.
     * @param count This parameter indicates how many elements are allowed for the specified level,
	 * 		This parameter should be a non negative int value.
     */
    public void setCountQuota(QuotaLevel level, int count)
    {
		if(level == null)
			throw new NullPointerException("The parameter \"level\" is null");
        if(count < 0)
            throw new IllegalArgumentException("The parameter \"count\" is negative");
		
		// The same rollback scheme as setSizeQuota, here for the count quota.
		int oldCount = countQuota.getElementAt(level.toByte());
		countQuota.setElementAt(level.toByte(), count);
		if(!checkCountInvariant())
		{
			countQuota.setElementAt(level.toByte(), oldCount);
            throw new IllegalArgumentException("The invariant \"UPPER_LIMIT\" >= \"CRITICAL_LIMIT\" >= \"START_OF_EVICTION_LIMIT\" does not hold");
		}
    }

    /**
     *Set the limit values for the number of objects stored in the region
     *
     *@param levels	The parameter represents a map whose keys are of type QuotaLevel
     * 		The possible (QuotaLevel, value) pairs are:
     * 		(QuotaLevel.Start_of_eviction, a non negative integer which specifies the maximum number of elements allowed for this level)
     * 		(QuotaLevel.Critical_limit, a non negative integer which specifies the maximum number of elements allowed for this level)
     * 		(QuotaLevel.Upper_limit, a non negative integer which specifies the maximum number of elements allowed for this level)
     * 		The constraint "Upper_limit" >= "Critical_limit" >= "Start_of_eviction" should exist
     * 		This parameter should not be null.
     */
    public void setCountQuota(Map levels)
    {
		if(levels == null)
			throw new NullPointerException("The parameter \"levels\" is null");
		
        // The values must be Integer objects; Long values would make the cast throw.
        Integer start_of_eviction =  (Integer) levels.get(QuotaLevel.START_OF_EVICTION_LIMIT);
		if (start_of_eviction != null && start_of_eviction < 0)
            throw new IllegalArgumentException("The start of eviction limit is negative");

        Integer critical_limit = (Integer) levels.get(QuotaLevel.CRITICAL_LIMIT);
		if (critical_limit != null && critical_limit < 0)
            throw new IllegalArgumentException("The critical limit is negative");

        Integer upper_limit = (Integer)levels.get(QuotaLevel.UPPER_LIMIT);
		if (upper_limit != null && upper_limit < 0)
            throw new IllegalArgumentException("The upper limit is negative");
		
		// Saved so that every level can be put back together if the combined values break the
		// ordering.
		int[] oldValues = new int[countQuota.length()];
		MutableInteger.Array.copy(countQuota, 0, oldValues, 0, countQuota.length());
        if (start_of_eviction != null)
		{
			countQuota.setElementAt(QuotaLevel.START_OF_EVICTION_LIMIT.toByte(), start_of_eviction);
		}
        if (critical_limit != null)
		{
			countQuota.setElementAt(QuotaLevel.CRITICAL_LIMIT.toByte(), critical_limit);
		}
        if (upper_limit != null)
		{
			countQuota.setElementAt(QuotaLevel.UPPER_LIMIT.toByte(), upper_limit);
		}
		if(!checkCountInvariant())
		{
			MutableInteger.Array.copy(oldValues, 0, countQuota, 0, countQuota.length());
            throw new IllegalArgumentException("The invariant \"UPPER_LIMIT\" >= \"CRITICAL_LIMIT\" >= \"START_OF_EVICTION_LIMIT\" does not hold");
		}
    }

    /**
     * Set the processing mode to SYNCHRONOUS or ASYNCHRONOUS. If this region has to
     * be replicated, for example, then this parameter specifies the
     * way invalidation will take effect.
     *
     * @param flag	If the parameter is true the the processing mode is SYNCHRONOUS.
     * 		  Otherwise it will be ASYNCHRONOUS.
     */
    public void setSynchronous(boolean flag)
    {
        isSynchronous.set(flag);
    }

     /**
     * Set whether the region should be updated with cache miss (true) or not (false)
     * @param storeReaderMiss If this parameter is true the an attempt to "get" an
     * 			element which does not exist in the specified region will result in
     * 			calling the cache reader for retrieval of the element and putting it
     * 			in the cache store.
     */
    public void setStoreReaderMiss(boolean storeReaderMiss) {
        this.storeReaderMiss.set(storeReaderMiss);
    }

    /**
     * Specify how the region will work regarding the tracing. Tracing should be set to "false"
     * in production system
     *
     * @param flag	If the parameter is true then SAP Cache will generate extra diagnostic information.
     */
    public void setTraceMode(boolean flag)
    {
        traceFlag.set(flag);
    }

    /**
     * Set up the region to work with a client that is unaware of the existence of an
     * underlying cache server. This region can be accessed with a CacheReader class which
     * handles all operations needed by a client
     * @param clientDependent If the value of this parameter is "true" then this region
     * 	can be accessed by a client without having to specify a priori that there is a cache server
     * 	accessed through a RPC.
     */
    public void setClientDependent(boolean clientDependent)
    {
        this.clientDependent.set(clientDependent);
    }

    /**
     * Set the fully qualified name of the eviction policy that this region should use to manage
     * removal of elements from cache for accommodating new entries. The class
     * implementing this eviction policy should be installed as a component in this region
     * @param evictionPolicyName The plugin representing this eviction policy
     */
    public void setEvictionPolicyName(String evictionPolicyName)
    {
		// A null name is refused here, but setCacheReaderName accepts null.
		if(evictionPolicyName == null)
			throw new NullPointerException("The parameter \"evictionPolicyName\" is null");
        this.evictionPolicyName.set(evictionPolicyName);
    }

    /**
     * Set the fully qualified name of the storage plugin which specifies how the data is
     * stored in the cache; whether there is a copy of an object in the storage or there is
     * only a reference, for example. This storage should be installed as a component in this region.
     *
     * @param storagePluginName The storage plugin.
     * 		This parameter should not be null
     */
    public void setStoragePluginName(String storagePluginName)
    {
		if(storagePluginName == null)
			throw new NullPointerException("The parameter \"storagePluginName\" is null");
        this.storagePluginName.set(storagePluginName);
    }

    /**
     * Set the fully qualified name of the cache reader
     * @param cacheReaderName plugin representing the cache reader associated with this region
     */
    public void setCacheReaderName(String cacheReaderName)
    {
        // null is allowed; equals and hashCode both treat a null reader name as its own case.
        this.cacheReaderName.set(cacheReaderName);
    }


    //*************** Gets *****************
    /**
     * Get the region scope.
     *
     * @return The region scope of this region
     */
    public RegionScope getRegionScope()
    {
        return RegionScope.getRegionScope(regionScope.get());
    }

    /**
     * Get the region priority.
     * @return Return the priority of the region
     */
    public RegionPriority getRegionPriority()
    {
        return RegionPriority.getRegionPriority(priority.get());
    }

    /**
     * Get the invalidation scope.
     *
     * @return The invalidation scope of this region
     */
    public RegionScope getInvalidationScope()
    {
        return RegionScope.getRegionScope(invalidationScope.get());
    }

    /**
     *
     * Get the limit value for the size of objects stored in the region
     *
     * @param	level  	The level at which the size quota is needed, can be START_OF_EVICTION_LIMIT,
     *          		CRITICAL_LIMIT or UPPER_LIMIT. The parameter should not be null
	 *
     * @return 	For the level specified as parameter it returns an int value which
     * 			represents the number of maximum bytes allowed to be stored in this region.
     * 			If the value exceeds Integer.MAX_VALUE the method will return -1
     */
    public int getSizeQuota(QuotaLevel level)
    {
		// Throws NullPointerException if level is null.
		long size = sizeQuota.getElementAt(level.toByte());
		// Any size above Integer.MAX_VALUE comes back as -1 and is not truncated; for example,
		// 3,000,000,000 gives -1. Use getSizeQuotaLong to get the full value.
		if(size > Integer.MAX_VALUE)
			size = -1;
        return (int)size;
    }
	
    /**
     *
     * Get the limit value for the size of objects stored in the region, represented by a long value
     *
     * @param	level  	The level at which the size quota is needed, can be START_OF_EVICTION_LIMIT,
     *          		CRITICAL_LIMIT or UPPER_LIMIT. The parameter should not be null
     * @return 	For the level specified as parameter it returns a long value which
     * 			represents the number of maximum bytes allowed to be stored in this region.
     */
	public long getSizeQuotaLong(QuotaLevel level)
    {
		return sizeQuota.getElementAt(level.toByte());
    }

    /**
     * Get the limit value for number of objects stored in the region
     * @param	level  	The level at which the count quota is needed, can be START_OF_EVICTION_LIMIT,
     *          		CRITICAL_LIMIT or UPPER_LIMIT. The parameter should not be null
     * @return 	The number of elements allowed to be stored in this region at the level specified as parameter
     */
    public int getCountQuota(QuotaLevel level)
    {
       return countQuota.getElementAt(level.toByte());
    }

    /**
     * An id identifying this region in the context of the component. Currently returns -1 as id.
     *
     * @return -1
     */
    public int getId()
    {
        // Always -1; no id is stored for a region.
        return -1;
    }

    /**
     * Get the tracing mode of this region.
     *
     * @return If the value of this parameter is false then SAP Cache will not enter extra diagnostic information.
     */
    public boolean getTraceMode()
    {
        return traceFlag.get();
    }

    /**
     * Get the processing mode. If this region has to
     * be replicated, this specifies the way the invalidation will take effect.
     *
     * @return  true if SYNCHRONOUS flag is set;
     *          false if ASYNCHRONOUS flag is set.
     */
    public boolean isSynchronous()
    {
        return isSynchronous.get();
    }

    /**
     * Get whether the region is updated with cache miss (true) or not (false)
     * @return true if this parameter is true the an attempt to "get" an
     * 			element which does not exist in the specified region will result in
     * 			calling the cache reader for retrieval of the element and putting it
     * 			in the cache store.
     */
    public boolean isStoreReaderMiss()
    {
        return storeReaderMiss.get();
    }

    /**
     * Get whether the cache access applies during server side or client side.
     *
     * @return If the parameter is true then the cache can be accessed from client side (no server side)
     */
    public boolean isClientDependent()
    {
        return clientDependent.get();
    }

    /**
     * Get the fully qualified name of the storage plugin which specifies how the data is
     * stored in the cache; whether there is a copy of an element in the storage or there is
     * only a reference, for example.
     * @return the plugin representing this storage
     */
    public String getStoragePluginName()
    {
        return storagePluginName.get();
    }

    /**
     * Get the fully qualified name of the eviction policy that this region should use to manage
     * removal of elements from cache for accommodating new entries
     * @return the plugin representing this eviction policy
     */
    public String getEvictionPolicyName()
    {
        return evictionPolicyName.get();
    }

    /**
     * Get the fully qualified name of the cache reader
     * @return the plugin representing the cache reader associated with this region
     */
    public String getCacheReaderName()
    {
        return cacheReaderName.get();
    }

    /**
     * Any RegionConfiguration can be compared. The size quotas are compared through
     * getSizeQuotaLong, so large values are not lost through the int getter.
     */
    public boolean equals(Object anObject)
    {
		if ( (anObject == null) || (!(anObject instanceof RegionConfiguration)) )
			return false;

		RegionConfiguration regConf = (RegionConfiguration)anObject;

		if (regConf.getCountQuota(QuotaLevel.CRITICAL_LIMIT) != this.getCountQuota(QuotaLevel.CRITICAL_LIMIT)||
			regConf.getCountQuota(QuotaLevel.START_OF_EVICTION_LIMIT) != this.getCountQuota(QuotaLevel.START_OF_EVICTION_LIMIT) ||
			regConf.getCountQuota(QuotaLevel.UPPER_LIMIT) != this.getCountQuota(QuotaLevel.UPPER_LIMIT))
			return false;

		if (regConf.getSizeQuotaLong(QuotaLevel.CRITICAL_LIMIT) !=  this.getSizeQuotaLong(QuotaLevel.CRITICAL_LIMIT) ||
			regConf.getSizeQuotaLong(QuotaLevel.START_OF_EVICTION_LIMIT) !=  this.getSizeQuotaLong(QuotaLevel.START_OF_EVICTION_LIMIT) ||
			regConf.getSizeQuotaLong(QuotaLevel.UPPER_LIMIT) !=  this.getSizeQuotaLong(QuotaLevel.UPPER_LIMIT)
			)
			return false;

		// Eviction policy and storage plugin names are compared with equals, so a null name on the
		// other object throws NullPointerException.
		if (
			(regConf.isSynchronous() != this.isSynchronous() ) ||
			(regConf.getTraceMode() != this.getTraceMode() ) ||
			(regConf.isStoreReaderMiss() != this.isStoreReaderMiss() ) ||
			(regConf.isClientDependent() != this.isClientDependent()) ||
			(!regConf.getEvictionPolicyName().equals(this.getEvictionPolicyName()) ) ||
			(!regConf.getStoragePluginName().equals(this.getStoragePluginName()) ) ||
			(!regConf.getRegionScope().equals(this.getRegionScope())) ||
			(!regConf.getRegionPriority().equals(this.getRegionPriority())) ||
			(!regConf.getInvalidationScope().equals(this.getInvalidationScope()))
			)
			return false;


        // Cache reader names may be null: two nulls count as equal, and a null on one side only
        // does not.
        if( (regConf.getCacheReaderName() == null) && (this.getCacheReaderName() == null))
            return true;

		if( (regConf.getCacheReaderName() != null) && (regConf.getCacheReaderName().equals(this.getCacheReaderName())))
			return true;
		else
			return false;
    }

	public int hashCode()
	{
        // 15 stands in for the hash of a null reader name, so a null name still adds a fixed
        // value.
        int cacheReaderHash =15;
        if(this.getCacheReaderName() != null)
            cacheReaderHash = this.getCacheReaderName().hashCode();
		// For the boolean flags, true adds 0 and false adds 1 to the XOR.
		return countQuota.hashCode() ^ sizeQuota.hashCode() ^ (this.isSynchronous() ? 0 : 1) ^ (this.isClientDependent() ? 0 : 1) ^
			(this.getTraceMode() ? 0 : 1) ^ (this.isStoreReaderMiss() ? 0 : 1) ^ this.getEvictionPolicyName().hashCode() ^
			this.getStoragePluginName().hashCode() ^ cacheReaderHash ^ this.getRegionScope().hashCode() ^
			this.getRegionPriority().hashCode() ^ this.getInvalidationScope().hashCode();
	}

	public String toString()
    {
	    int[] intCountQuota = new int[countQuota.length()];
        long[] longSizeQuota = new long[sizeQuota.length()];
		MutableInteger.Array.copy(countQuota, 0, intCountQuota, 0, countQuota.length());
		MutableLong.Array.copy(sizeQuota, 0, longSizeQuota, 0, sizeQuota.length());
        StringBuffer buffer = new StringBuffer();
        buffer.append("RegionConfigurationImpl [");
        buffer.append("cacheReaderName="        + getCacheReaderName());
        buffer.append("clientDependent="        + isClientDependent());
        buffer.append(", countQuota="           + Utility.toString(intCountQuota));
        buffer.append(", evictionPolicyName="   + getEvictionPolicyName());
        buffer.append(", invalidationScope="    + getInvalidationScope());
        buffer.append(", isStoreReaderMiss="    + isStoreReaderMiss());
        buffer.append(", isSynchronous="        + isSynchronous());
        buffer.append(", regionPriority="       + getRegionPriority());
        buffer.append(", regionScope="          + getRegionScope());
        buffer.append(", sizeQuota="            + Utility.toString(longSizeQuota));
        // The storage plugin and trace flag are written from the holder objects, not the getters,
        // so their text depends on how the holders print themselves.
        buffer.append(", storagePlugin="        + storagePluginName);
        buffer.append(", traceFlag="            + traceFlag);
        buffer.append("]");
        return buffer.toString();
    }

    private void initDefault()
    {
		regionScope.set(RegionConfiguration.DEFAULT_REGION_SCOPE.toByte());
		invalidationScope.set(RegionConfiguration.DEFAULT_INVALIDATION_SCOPE.toByte());
        // The loop assumes DEFAULT_SIZE_QUOTA and DEFAULT_COUNT_QUOTA have at least three entries,
        // one per slot.
        for(int i=0; i<sizeQuota.length(); i++)
        {
			sizeQuota.setElementAt(i, RegionConfiguration.DEFAULT_SIZE_QUOTA[i]);
			countQuota.setElementAt(i, RegionConfiguration.DEFAULT_COUNT_QUOTA[i]);
        }

        // A new default region stores reader misses; the field initialiser alone would give false.
        storeReaderMiss.set(true);
		traceFlag.set(false);
		isSynchronous.set(false);
		storagePluginName.set("/vmc/storage/base_sc_copyonly_storage");
		evictionPolicyName.set("/vmc/eviction/base_sc_lru_eviction_policy");
		cacheReaderName.set(RegionConfiguration.DEFAULT_CACHE_READER);
		clientDependent.set(false);
		priority.set(RegionConfiguration.DEFAULT_REGION_PRIORITY.getPriority());

    }

    /**
     * The quotas are copied as they are, without the ordering check used by the setters.
     */
    private void init(RegionConfigurationInfo regInfo)
    {
		countQuota.setElementAt(QuotaLevel.UPPER_LIMIT.toByte(), regInfo.getCountQuota(QuotaLevel.UPPER_LIMIT));
		countQuota.setElementAt(QuotaLevel.CRITICAL_LIMIT.toByte(), regInfo.getCountQuota(QuotaLevel.CRITICAL_LIMIT));
		countQuota.setElementAt(QuotaLevel.START_OF_EVICTION_LIMIT.toByte(), regInfo.getCountQuota(QuotaLevel.START_OF_EVICTION_LIMIT));

		sizeQuota.setElementAt(QuotaLevel.UPPER_LIMIT.toByte(), regInfo.getSizeQuotaLong(QuotaLevel.UPPER_LIMIT));
		sizeQuota.setElementAt(QuotaLevel.CRITICAL_LIMIT.toByte(), regInfo.getSizeQuotaLong(QuotaLevel.CRITICAL_LIMIT));
		sizeQuota.setElementAt(QuotaLevel.START_OF_EVICTION_LIMIT.toByte(), regInfo.getSizeQuotaLong(QuotaLevel.START_OF_EVICTION_LIMIT));

		evictionPolicyName.set(regInfo.getEvictionPolicyName());
		storagePluginName.set(regInfo.getStoragePluginName());
		cacheReaderName.set(regInfo.getCacheReaderName());
		// The scope and priority values from regInfo are read through methods, so a null on any of
		// them throws NullPointerException.
		invalidationScope.set(regInfo.getInvalidationScope().toByte());
		isSynchronous.set(regInfo.isSynchronous());
		regionScope.set(regInfo.getRegionScope().toByte());
		traceFlag.set(regInfo.getTraceMode());
		storeReaderMiss.set(regInfo.isStoreReaderMiss());
		clientDependent.set(regInfo.isClientDependent());
		priority.set(regInfo.getRegionPriority().getPriority());
    }

    /**
     * This method will tell you whether the following invariant
     * UPPER_LIMIT >= CRITICAL_LIMIT >= START_OF_EVICTION_LIMIT
     * is satisfied for the size quota
     * @return true if everything is ok and false otherwise
     */
    private boolean checkSizeInvariant()
    {
		if((this.getSizeQuotaLong(QuotaLevel.UPPER_LIMIT) >= this.getSizeQuotaLong(QuotaLevel.CRITICAL_LIMIT)) &&
			(this.getSizeQuotaLong(QuotaLevel.CRITICAL_LIMIT) >= this.getSizeQuotaLong(QuotaLevel.START_OF_EVICTION_LIMIT)))
			return true;
		else
			return false;
    }

     /**
     * This method will tell you whether the following invariant
     * UPPER_LIMIT >= CRITICAL_LIMIT >= START_OF_EVICTION_LIMIT
     * is satisfied for the count quota
     * @return true if everything is ok and false otherwise
     */
    private boolean checkCountInvariant()
    {
		if( (this.getCountQuota(QuotaLevel.UPPER_LIMIT) >= this.getCountQuota(QuotaLevel.CRITICAL_LIMIT)) &&
			(this.getCountQuota(QuotaLevel.CRITICAL_LIMIT) >= this.getCountQuota(QuotaLevel.START_OF_EVICTION_LIMIT)) )
			return true;
		else
			return false;
    }
    /**
     * region is never assigned in this class, so this always returns null.
     */
    public String getRegionName(){
         return region;
    }
}
