package com.sap.vmc.cache.impl.core;

import com.sap.vmc.cache.admin.RegionConfiguration;
import com.sap.vmc.cache.core.QuotaLevel;
import com.sap.vmc.cache.core.RegionConfigurationInfo;
import com.sap.vmc.cache.core.RegionPriority;
import com.sap.vmc.cache.core.RegionScope;
import com.sap.vmc.cache.impl.util.Utility;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

/**
 * A region's settings. Size and count quotas are kept per QuotaLevel, indexed by toByte(), and
 * must satisfy UPPER_LIMIT >= CRITICAL_LIMIT >= START_OF_EVICTION_LIMIT whenever they are changed
 * through the setters.
 */
public class RegionConfigurationImpl
	implements RegionConfiguration, Serializable {
	
	private String region;
	private RegionScope regionScope;
	private RegionScope invalidationScope;
	private RegionPriority priority;
	private int id;
	/**
	 * Both arrays have length 3, one slot for each QuotaLevel; level.toByte() must fall within
	 * 0..2.
	 */
	private long sizeQuota[] = new long[3];
	private int countQuota[] = new int[3];	
	private boolean traceFlag;
	private boolean isSynchronous;
	private boolean storeReaderMiss;
	private boolean clientDependent;
	private String storagePluginName;
	private String evictionPolicyName;
	private String cacheReaderName;
	
	/**
	 * Create a new object.
	 *
	 */
	public RegionConfigurationImpl() {
		initDefault();
	}	
	
	/**
	 * Create a new object according to the supplied parameter.
	 * 
	 * @param regInfo	configuration info
	 * 
	 * @throws NullPointerException if the parameter "regInfo"
	 * is null
	 */
	public RegionConfigurationImpl(RegionConfigurationInfo regInfo) {	
		if(regInfo == null) {
            throw new NullPointerException("The parameter \"regInfo\" is null");
        }

		// init copies every field from regInfo and leaves region null; the quota invariant is not
		// checked here.
		init(regInfo);
	}
	
	/**
	 * Create a new object according to the supplied parameters.
	 * 
	 * @param region	region name
	 * 
	 * @throws NullPointerException if the parameter "region"
	 * is null
	 */
	public RegionConfigurationImpl(String region) {
		if(region == null) {
            throw new NullPointerException("The parameter \"region\" is null");
        }
        
        this.region = region;
        // The defaults come from the RegionConfiguration constants DEFAULT_SIZE_QUOTA and
        // DEFAULT_COUNT_QUOTA.
        initDefault();
	}
	
	/**
	 * Create a new object according to the supplied parameters.
	 * 
	 * @param region	region name
	 * @param regInfo	configuration info
	 * 
	 * @throws NullPointerException if the parameter "region"
	 * or "regInfo" is null
	 */
	public RegionConfigurationImpl(String region, RegionConfigurationInfo regInfo) {		
		if(region == null) {
            throw new NullPointerException("The parameter \"region\" is null");
        }
        
		if(regInfo == null) {
            throw new NullPointerException("The parameter \"regInfo\" is null");
        }
        
        this.region = region;
		init(regInfo);
	}

	/**
	 * Set the invalidation scope for cache regions.
	 * 
	 * <p>
	 * This method defines the scope of a server cluster in which 
	 * data is invalidated by removal from the region's data cache.
	 * Data is invalidated using the <code>RegionUtility</code> interface,
	 * or automatically after a <code>TriggerPullEvent</code>
	 * event has been fired off by a trigger type.
	 * <p>
	 * For a distributed cache region, the 
	 * <code>RegionScope</code> of the cache region
	 * defines how data is replicated to the different cluster members.
	 * If the region scope does not correspond to the invalidation scope,
	 * data is invalidated asynchronously when it must be replicated.
	 * For example, if data for a distributed cache is local only
	 * in the server cluster where it is created,
	 * but the invalidation scope for this data is set to
	 * <code>ALL_SERVERS</code>, it may happen that the
	 * data is first invalidated within one cluster
	 * before it is copied. When the data is then copied, it is also 
	 * invalidated in the other clusters, although the copy operation 
	 * was originally started in the same cluster over which the data 
	 * is invalidated first.
	 * 
	 * @param scope invalidation scope
	 * @see RegionScope
	 * @component public
     */
	public void setInvalidationScope(RegionScope scope) {
		if(scope == null) {
            throw new NullPointerException("The parameter \"scope\" is null");
        }
        
		invalidationScope = scope;
	}

	/**
	 * Set region priority in case of memory congestion.
	 * 
	 * @param priority memory priority for this region
	 * @see RegionPriority
	 * @see QuotaLevel
	 * @component public
     */	
	public void setRegionPriority(RegionPriority priority) {
		if(priority == null) {
			throw new NullPointerException("The parameter \"priority\" is null");
		}
	
		this.priority = priority;
	}
	
	/**
	 * Set the maximum of the data volume for a quota level 
	 * for the cache region.
	 * 
	 * <p>
	 * The maximum volume for a quota must not be lower than 
	 * the maximum volume of the next lower quota.
	 *
	 * @param level 	quota level
	 * @param size  	size of the quota in bytes
	 * @see QuotaLevel
	 * @component public 
	 */
	public void setSizeQuota(QuotaLevel level, long size) {
		if(level == null) {
            throw new NullPointerException("The parameter \"level\" is null");
        }
        
		if(size < 0) {
            throw new IllegalArgumentException("The parameter \"size\" is negative");
        }
        
        // The old value is saved so that a write which breaks the invariant can be undone, leaving
        // the object unchanged when the exception is thrown.
        long oldSize = sizeQuota[level.toByte()];
        sizeQuota[level.toByte()] = size;
		
		// The invariant is checked after the write because it compares the new value against the
		// other two levels.
		if(!checkSizeInvariant()) {
			sizeQuota[level.toByte()] = oldSize;
            throw new IllegalArgumentException("The invariant \"UPPER_LIMIT\" >= \"CRITICAL_LIMIT\" >= \"START_OF_EVICTION_LIMIT\" does not hold");
        }
	}	
	
	/**
	 * Set the maximum of the data volume for a quota level 
	 * for the cache region.
	 * 
	 * <p>
	 * The maximum volume for a quota must not be lower than 
	 * the maximum volume of the next lower quota.
	 *
	 * @param level 	quota level
	 * @param size  	size of the quota in bytes
	 * @see #setSizeQuota(QuotaLevel, long)
	 * @see QuotaLevel
	 * @component public 
	 */
	public void setSizeQuota(QuotaLevel level, int size) {
		// Widened to long; negative values are still rejected by the long overload.
		setSizeQuota(level, (long)size);
	}	
	
	/**
	 * Set the maximum of the data volume for some quota levels 
	 * for the cache region.
	 * If quota levels are omitted in the map,
	 * the current value for this quota level for the cache region 
	 * is left unchanged.
	 * 
	 * The maximum volume for a quota must not be lower than 
	 * the maximum volume of the next lower quota.
	 * 
	 *
	 * @param levels 	hashtable of quota levels as keys,
	 * quota size as values
	 * @see #setSizeQuota(QuotaLevel, long) setSizeQuota
	 * @see QuotaLevel
	 * @component public 
	 */
	public void setSizeQuota(Map levels) {
		if(levels == null) {
            throw new NullPointerException("The parameter \"levels\" is null");
        }

        // The map values must be Long; an Integer value causes a ClassCastException before
        // anything has been changed.
        Long start_of_eviction = (Long)levels.get(QuotaLevel.START_OF_EVICTION_LIMIT);
        if(start_of_eviction != null) {
        	if(start_of_eviction.longValue() < 0) {
                throw new IllegalArgumentException("The start of eviction limit is negative");
            }
        }

        Long critical_limit = (Long)levels.get(QuotaLevel.CRITICAL_LIMIT);
        if(critical_limit != null) {
	        if(critical_limit.longValue() < 0) {
	            throw new IllegalArgumentException("The critical limit is negative");
	        }
        }

        Long upper_limit = (Long)levels.get(QuotaLevel.UPPER_LIMIT);
        if(upper_limit != null) {
	        if(upper_limit.longValue() < 0) {
	            throw new IllegalArgumentException("The upper limit is negative");
	        }
        }
        
        // A snapshot of all three levels is taken so that a batch breaking the invariant is rolled
        // back completely, not partly applied.
        long[] oldValues = new long[sizeQuota.length];
        System.arraycopy(sizeQuota, 0, oldValues, 0, sizeQuota.length);
        
        // All levels are written before the check, so a batch can move several limits at once even
        // when no single one of those moves would pass on its own. Example: with 100/80/50,
        // setting upper 40, critical 30, eviction 20 together passes.
        if(start_of_eviction != null) {
        	sizeQuota[QuotaLevel.START_OF_EVICTION_LIMIT.toByte()] = start_of_eviction.longValue();
        }
        if(critical_limit != null) {
        	sizeQuota[QuotaLevel.CRITICAL_LIMIT.toByte()] = critical_limit.longValue();
        }
        if(upper_limit != null) {
        	sizeQuota[QuotaLevel.UPPER_LIMIT.toByte()] = upper_limit.longValue();
        }

		if(!checkSizeInvariant()) {
        	System.arraycopy(oldValues, 0, sizeQuota, 0, sizeQuota.length);
            throw new IllegalArgumentException("The invariant \"UPPER_LIMIT\" >= \"CRITICAL_LIMIT\" >= \"START_OF_EVICTION_LIMIT\" does not hold");
        }
	}
	
	/**
	 * Set the maximum number of elements for a quota level 
	 * for the cache region.
	 * 
	 * <p>
	 * The maximum count for a quota must not be lower than 
	 * the maximum count of the next lower quota.
	 *
	 * @param level 	quota level
	 * @param count 	maximum count of the quota
	 * @see QuotaLevel
	 * @component public 
	 */
	public void setCountQuota(QuotaLevel level, int count) {
		if(level == null) {
            throw new NullPointerException("The parameter \"level\" is null");
        }

		if(count < 0) {
            throw new IllegalArgumentException("The parameter \"count\" is negative");
        }
        
        // Same write-check-rollback pattern as setSizeQuota.
        int oldCount = countQuota[level.toByte()];
        countQuota[level.toByte()] = count;
		
		if(!checkCountInvariant()) {
			countQuota[level.toByte()] = oldCount;
            throw new IllegalArgumentException("The invariant \"UPPER_LIMIT\" >= \"CRITICAL_LIMIT\" >= \"START_OF_EVICTION_LIMIT\" does not hold");
        }	
	}
	
	/**
	 * Set the maximum number of elements for some quota levels 
	 * for the cache region.
	 * If quota levels are omitted in the map,
	 * the current value for this quota level for the cache region 
	 * is left unchanged.
	 * 
	 * The maximum count for a quota must not be lower than 
	 * the maximum count of the next lower quota.
	 * 
	 *
	 * @param levels 	hashtable of quota levels as keys,
	 * quota count as values
	 * @see #setCountQuota(QuotaLevel, int) setCountQuota
	 * @see QuotaLevel
	 * @component public 
	 */
	public void setCountQuota(Map levels) {
		if(levels == null) {
            throw new NullPointerException("The parameter \"levels\" is null");
        }

        // The map values must be Integer; a Long value causes a ClassCastException.
        Integer start_of_eviction = (Integer)levels.get(QuotaLevel.START_OF_EVICTION_LIMIT);
        if(start_of_eviction != null) {
        	if(start_of_eviction.intValue() < 0) {
                throw new IllegalArgumentException("The start of eviction limit is negative");
            }
        }

        Integer critical_limit = (Integer)levels.get(QuotaLevel.CRITICAL_LIMIT);
        if(critical_limit != null) {
	        if(critical_limit.intValue() < 0) {
	            throw new IllegalArgumentException("The critical limit is negative");
	        }
        }

        Integer upper_limit = (Integer)levels.get(QuotaLevel.UPPER_LIMIT);
        if(upper_limit != null) {
	        if(upper_limit.intValue() < 0) {
	            throw new IllegalArgumentException("The upper limit is negative");
	        }
        }
        
        // The snapshot allows the whole batch to be restored if the invariant fails after all the
        // writes.
        int[] oldValues = new int[countQuota.length];
        System.arraycopy(countQuota, 0, oldValues, 0, countQuota.length);
        
        if(start_of_eviction != null) {
        	countQuota[QuotaLevel.START_OF_EVICTION_LIMIT.toByte()] = start_of_eviction.intValue();
        }
        if(critical_limit != null) {
        	countQuota[QuotaLevel.CRITICAL_LIMIT.toByte()] = critical_limit.intValue();
        }
        if(upper_limit != null) {
        	countQuota[QuotaLevel.UPPER_LIMIT.toByte()] = upper_limit.intValue();
        }
		
		if(!checkCountInvariant()) {
        	System.arraycopy(oldValues, 0, countQuota, 0, countQuota.length);
            throw new IllegalArgumentException("The invariant \"UPPER_LIMIT\" >= \"CRITICAL_LIMIT\" >= \"START_OF_EVICTION_LIMIT\" does not hold");
        }			
	}
	
	/**
	 * Set a flag specifying whether a cache read operation is executed 
	 * synchronously.
	 * 
	 * <p>
	 * This flag indicates how the cache client reacts in case the cache
	 * cannot deliver an element at the moment, because the element is not 
	 * currently present in the cache but a cache reader is being executed 
	 * to retrieve it.
	 * 
	 * <br>
	 * <br>
	 * If this flag is set to <code>TRUE</code>, the cache client execution
	 * is suspended, and resumed when a backing store element is available.
	 * 
	 * <br>
	 * If this flag is set to <code>FALSE</code>, the cache client
	 * continues execution with a "null element" (the element is marked as not 
	 * currently existing). This is handy for cache problems such as the 
	 * thundering herd problem (also known as stampede), which occurs  
	 * when a popular element expires from the cache and the resulting 
	 * cache miss causes a backend read to cause a thundering herd of 
	 * redundant backend reads within a small time frame.
	 * 
	 * @param flag	<code>TRUE</code> -> suspend client execution,
	 * <code>FALSE</code> -> continue execution without delay
	 * @component public
     */
	public void setSynchronous(boolean flag) {
		isSynchronous = flag;
	}
	
	/**
	 * Set a flag if a missed element should be saved in the region's
	 * cache and storage after the cache reader has tried to retrieve
	 * the element from the backend.
	 * 
	 * @param storeReaderMiss <code>TRUE</code> -> save element in cache
	 */
	public void setStoreReaderMiss(boolean storeReaderMiss) {
		this.storeReaderMiss = storeReaderMiss;
	}
	
	/**
	 * Enable or disable access tracing for the cache.
	 * 
	 * <p>
	 * If set to <code>TRUE</code>, information about each action
	 * on the cache will be logged (the information is accessible via
	 * each context's log).
	 * 
	 * @param flag <code>TRUE</code> -> enabled
	 */
	public void setTraceMode(boolean flag) {
		traceFlag = flag;
	}
	
	/**
	 * Set flag specifying whether this is a client dependent region
	 * 
	 * @param clientDependent <code>TRUE</code> -> client dependent region
	 */
	public void setClientDependent(boolean clientDependent) {
		this.clientDependent = clientDependent;
	}

	/**
	 * Set the name of the registered que that is to be used as eviction
	 * policy for the cache region.
	 * 
	 * <p>
	 * The name that is set must be unique.
	 * 
	 * @param evictionPolicyName	eviction policy name
	 * @see PluginConfigurationInfo
	 * @see Ques
	 * @component public
     */		
	public void setEvictionPolicyName(String evictionPolicyName) {
		if(evictionPolicyName == null) {
            throw new NullPointerException("The parameter \"evictionPolicyName\" is null");
        }
        
		this.evictionPolicyName = evictionPolicyName;
	}		
	
	/**
	 * Set the name of the registed plugin to be used as storage
	 * plugin for a cache region.
	 * 
	 * <p>
	 * The name that is set must be unique.
	 * 
	 * @param storagePluginName	storage plugin name
	 * @see PluginConfigurationInfo
	 * @see Ques
	 * @component public
     */		
	public void setStoragePluginName(String storagePluginName) {
		if(storagePluginName == null) {
            throw new NullPointerException("The parameter \"storagePluginName\" is null");
        }
        
		this.storagePluginName = storagePluginName;
	}
	
	/**
	 * Set the cache reader to be used when an element is requested
	 * that could not be found inside the cache
	 * 
	 * @param cacheReaderName name of the cache reader
	 * @see PluginConfigurationInfo, CacheReader, Ques
	 */
	public void setCacheReaderName(String cacheReaderName) {
		// Unlike the other name setters, this accepts null; equals and hashCode treat a null
		// reader name specially.
		this.cacheReaderName = cacheReaderName;
	}


	/**
	 * Get the invalidation scope for a cache region.
	 * 
	 * <p>
	 * This method defines the scope of a server cluster in which 
	 * data is invalidated by removal from the region's data cache.
	 * Data is invalidated using the <code>RegionUtility</code> interface,
	 * or automatically after a <code>TriggerPullEvent</code>
	 * event has been fired off by a trigger type.
	 * <p>
	 * For a distributed cache region, the 
	 * <code>RegionScope</code> of the cache region
	 * defines how data is replicated to the different cluster members.
	 * If the region scope does not correspond to the invalidation scope,
	 * data is invalidated asynchronously when it must be replicated.
	 * For example, if data for a distributed cache is local only
	 * in the server cluster where it is created,
	 * but the invalidation scope for this data is set to
	 * <code>ALL_SERVERS</code>, it may happen that the
	 * data is first invalidated within one cluster
	 * before it is copied. When the data is then copied, it is also 
	 * invalidated in the other clusters, although the copy operation 
	 * was originally started in the same cluster over which the data 
	 * is invalidated first.
	 * 
	 * @return invalidation scope
	 * @see RegionScope
	 * @component public
     */

	public RegionScope getInvalidationScope() {
		return invalidationScope;
	};

	/**
	 * Get priority this region uses on congestion.
	 * 
	 * @return region priority for memory congestion
	 * @see RegionPriority
	 * @see QuotaLevel
	 * @component public
     */		
	public RegionPriority getRegionPriority() {
	    return priority;
	}

	/**
	 * Get the region scope for a cache region.
	 * 
	 * <p>
	 * This method defines the scope of a server cluster in which 
	 * data of a region is replicated to the region's data cache.
	 * 
	 * @return region scope
	 * @see RegionScope
	 * @component public
     */
	public RegionScope getRegionScope() {
		return regionScope;
	}	
	
	/**
	 * Get the maximum volume of data to be cached for a quota level
	 * for the cache region.
	 * 
	 * <p>
	 * Values larger than <code>Integer.MAX_VALUE</code> are returned
	 * as <code>-1</code>; use <code>getSizeQuotaLong</code> for those.
	 *
	 * @param level 	quota level
	 * @return maximum volume of data for a region in bytes
	 * @see QuotaLevel
	 * @component public 
	 */
	public int getSizeQuota(QuotaLevel level) {
		long size = sizeQuota[level.toByte()];

		// A long too big for int is reported as -1, which is indistinguishable from an actual -1
		// setting. Example: 3,000,000,000 becomes -1.
		if(size > Integer.MAX_VALUE) {
			size = -1;
		}

		return (int) size;
	}
	
	/**
	 * Get the maximum volume of data to be cached for a quota level
	 * for the cache region.
	 * 
	 *
	 * @param level 	quota level
	 * @return maximum volume of data for a region in bytes
	 * @see QuotaLevel
	 * @component public 
	 */
	public long getSizeQuotaLong(QuotaLevel level) {
		return sizeQuota[level.toByte()];
	}	
		
	/**
	 * Get the maximum number of elements for a quota level 
	 * for the cache region.
	 * 
	 *
	 * @param level 	quota level
	 * @return maximum count of the quota
	 * @see QuotaLevel
	 * @component public 
	 */
	public int getCountQuota(QuotaLevel level) {
		return countQuota[level.toByte()];
	}	
	
	/**
	 * Obtains the id of this region.
	 * 
	 * @return region id
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * Get the trace mode for the cache region.
	 * 
	 * <p>
	 * If set to <code>TRUE</code>, information about each action
	 * on the cache will be logged (the information is accessible via
	 * each context's log).
	 * 
	 * @return trace mode for cache region
	 * @component public
     */  
	public boolean getTraceMode() {
		return traceFlag;
	}

	/**
	 * Check whether a cache read operation is executed synchronously.
	 * 
	 * <p>
	 * This flag indicates how the cache client reacts in case the cache
	 * cannot deliver an element at the moment, because the element is not 
	 * currently present in the cache but a cache reader is being executed 
	 * to retrieve it.
	 * 
	 * <br>
	 * <br>
	 * If this flag is set to <code>TRUE</code>, the cache client execution
	 * is suspended, and resumed when a backing store element is available.
	 * 
	 * <br>
	 * If this flag is set to <code>FALSE</code>, the cache client
	 * continues execution with a "null element" (the element is marked as not 
	 * currently existing). This is handy for cache problems such as the 
	 * thundering herd problem (also known as stampede), which occurs  
	 * when a popular element expires from the cache and the resulting 
	 * cache miss causes a backend read to cause a thundering herd of 
	 * redundant backends within a small time frame.
	 * 
	 * @return <code>TRUE</code>: execution is suspended,
	 * 	<code>FALSE</code>: continue execution without delay
	 * @component public
     */
	public boolean isSynchronous() {
		return isSynchronous;
	}	
	
	/**
	 * Check if a missed element should be saved in the region's
	 * cache and storage after the cache reader has tried to retrieve
	 * the element from the backend.
	 * 
	 * @return <code>TRUE</code> -> save element in cache
	 */
	public boolean isStoreReaderMiss() {
		return storeReaderMiss;
	}	
	
	/**
	 * Check if the region is dependent of clients
	 * 
	 * @return <code>TRUE</code> -> client dependent
	 */
	public boolean isClientDependent() {
		return clientDependent;
	}
	
	/**
	 * Get the name of the registered que that is used as storage
	 * plugin for a cache region.
	 * 
	 * @return name of a storage plugin
	 * @see PluginConfigurationInfo, Ques
	 * @component public
     */			
	public String getStoragePluginName() {
		return storagePluginName;
	}
				
	/**
	 * Get the name of the registed que that is used as eviction 
	 * policy for the cache region.
	 * 
	 * @return eviction policy name
	 * @see PluginConfigurationInfo, Ques
	 * @component public
     */					
	public String getEvictionPolicyName() {
		return evictionPolicyName;
	}
	
	/**
	 * Get the cache reader that is used to request an element
	 * that could not be found inside the cache
	 * 
	 * @return Name of the cache reader
	 */
	public String getCacheReaderName() {
		return cacheReaderName;
	}	
	
	public boolean equals(Object anObject) {
		if(anObject == null || !anObject.getClass().equals(getClass())) {
			return false;
		}
	        
		RegionConfigurationImpl regConf = (RegionConfigurationImpl)anObject;
		
		// The bound is fixed at 3, matching the quota array length.
		for(int i = 0; i < 3; i++) {
			if(regConf.countQuota[i] != countQuota[i]) { 
				return false; 
			}
			
			if(regConf.sizeQuota[i] != sizeQuota[i]) {
				return false;
			}
		}
		
		// The names and scopes are dereferenced on the other object without null checks, so both
		// objects need them non-null; region name, id and priority are not compared.
		if(regConf.isSynchronous() != isSynchronous 
				|| regConf.traceFlag != traceFlag 
				|| regConf.storeReaderMiss != storeReaderMiss 
				|| regConf.clientDependent != clientDependent
				|| !regConf.evictionPolicyName.equals(evictionPolicyName) 
				|| !regConf.storagePluginName.equals(storagePluginName) 
				|| !regConf.regionScope.equals(regionScope) 
				|| !regConf.invalidationScope.equals(invalidationScope)) {
		    return false; 
        }
        
		// Without braces, only the return is conditional; two null reader names count as equal.
		if(regConf.cacheReaderName == null && cacheReaderName == null)
			return true;
			
		if(regConf.cacheReaderName != null) {		
			if(regConf.cacheReaderName.equals(cacheReaderName))
				return true;
		}
		
		return false;
	}
	
	/**
	 * This is used as a key for hashtables.
	 * 
	 * @return hashtable key
	 */
	public int hashCode() {
		// A boolean maps to 1 when false, and XORing four such bits means two differing flags can
		// cancel each other out; equal objects still hash the same.
		int ret = Arrays.hashCode(countQuota) ^ Arrays.hashCode(sizeQuota);
		
		ret ^= (isSynchronous ? 0 : 1) ^ (clientDependent ? 0 : 1)
				^ (traceFlag ? 0 : 1) ^ (storeReaderMiss ? 0 : 1);
			
		ret ^= evictionPolicyName.hashCode() ^ storagePluginName.hashCode();
		
		int mask1;
		
		if(cacheReaderName == null) {
			// 15 is used as the hash of a null cache reader name, the same as in
			// ElementConfigurationImpl.
			mask1 = 15;
		} else {
			mask1 = cacheReaderName.hashCode();
		}
			
		ret ^= mask1 ^ regionScope.hashCode() ^ invalidationScope.hashCode();
		
		return ret;
	}
	
	/**
	 * Returns a string containing a concise, 
	 * human-readable description of the RegionConfigurationImpl object.
	 *
	 * @return a printable representation of the RegionConfigurationImpl object
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("RegionConfigurationImpl [");

		// There is no comma before "clientDependent=", so it prints straight after the reader
		// name.
		buffer.append("cacheReaderName=").append(getCacheReaderName());
		buffer.append("clientDependent=").append(isClientDependent());
		buffer.append(", countQuota=").append(Utility.toString(countQuota));
		buffer.append(", evictionPolicyName=").append(getEvictionPolicyName());
		buffer.append(", invalidationScope=").append(getInvalidationScope());
		buffer.append(", isStoreReaderMiss=").append(isStoreReaderMiss());
		buffer.append(", isSynchronous=").append(isSynchronous());

		buffer.append(", regionScope=").append(getRegionScope());
		buffer.append(", sizeQuota=").append(Utility.toString(sizeQuota));
		buffer.append(", storagePlugin=").append(storagePluginName);
		buffer.append(", traceFlag=").append(traceFlag);

		buffer.append("]");

		return buffer.toString();
	}		
	
	/**
	 * Initialize default values.
	 */
	private void initDefault() {
		regionScope = DEFAULT_REGION_SCOPE;
		invalidationScope = DEFAULT_INVALIDATION_SCOPE;
		
		for(int i = 0; i < sizeQuota.length; i++) {
			sizeQuota[i] = DEFAULT_SIZE_QUOTA[i];
			countQuota[i] = DEFAULT_COUNT_QUOTA[i];
		}
		
		storeReaderMiss = true;
		traceFlag = false;
		isSynchronous = false;
		// These default plugin names are path-like strings that have to match registered plugins.
		storagePluginName = "/vmc/storage/base_sc_copyonly_storage"; 
		evictionPolicyName = "/vmc/eviction/base_sc_lru_eviction_policy";
		cacheReaderName = DEFAULT_CACHE_READER;
		clientDependent = false;
		priority = DEFAULT_REGION_PRIORITY;
	}			
	
	/**
	 * Initializes this object with configuration info.
	 * 
	 * @param regInfo	configuration
	 */
	private void init(RegionConfigurationInfo regInfo) {				
		// The values are copied as given, without checking the invariant or the sign, so an info
		// object can bring in quotas that the setters would reject.
		countQuota[QuotaLevel.UPPER_LIMIT.toByte()] = regInfo.getCountQuota(QuotaLevel.UPPER_LIMIT);		
		countQuota[QuotaLevel.CRITICAL_LIMIT.toByte()] = regInfo.getCountQuota(QuotaLevel.CRITICAL_LIMIT);		
		countQuota[QuotaLevel.START_OF_EVICTION_LIMIT.toByte()] = regInfo.getCountQuota(QuotaLevel.START_OF_EVICTION_LIMIT);
		
		// getSizeQuotaLong is used to avoid the -1 cap that getSizeQuota applies to large sizes.
		sizeQuota[QuotaLevel.UPPER_LIMIT.toByte()] = regInfo.getSizeQuotaLong(QuotaLevel.UPPER_LIMIT);		
		sizeQuota[QuotaLevel.CRITICAL_LIMIT.toByte()] = regInfo.getSizeQuotaLong(QuotaLevel.CRITICAL_LIMIT);		
		sizeQuota[QuotaLevel.START_OF_EVICTION_LIMIT.toByte()] = regInfo.getSizeQuotaLong(QuotaLevel.START_OF_EVICTION_LIMIT);
				
		evictionPolicyName = regInfo.getEvictionPolicyName();
		storagePluginName = regInfo.getStoragePluginName();
		cacheReaderName = regInfo.getCacheReaderName();
		id = regInfo.getId();
		invalidationScope = regInfo.getInvalidationScope();
		isSynchronous = regInfo.isSynchronous();
		regionScope = regInfo.getRegionScope();
		traceFlag = regInfo.getTraceMode();
		storeReaderMiss = regInfo.isStoreReaderMiss();
		clientDependent = regInfo.isClientDependent();
		priority = regInfo.getRegionPriority();		
	}
	
	/**
	 * Checks the invariant for the size quota settings.
	 * 
	 * @return <code>TRUE</code>: invariant holds -> OK, <code>FALSE</code>: invariant does not hold
	 */
	private boolean checkSizeInvariant() {
		// Each comparison is >=, so equal limits at adjacent levels are allowed, and so are all
		// zeros.
		if((getSizeQuotaLong(QuotaLevel.UPPER_LIMIT) >= getSizeQuotaLong(QuotaLevel.CRITICAL_LIMIT)) &&
			(getSizeQuotaLong(QuotaLevel.CRITICAL_LIMIT) >= getSizeQuotaLong(QuotaLevel.START_OF_EVICTION_LIMIT))) { 
			return true;
		}
		
		return false;
	}

	/**
	 * Checks the invariant for the count quota settings.
	 * 
	 * @return <code>TRUE</code>: invariant holds -> OK, <code>FALSE</code>: invariant does not hold
	 */	
	private boolean checkCountInvariant() {
		if((getCountQuota(QuotaLevel.UPPER_LIMIT) >= getCountQuota(QuotaLevel.CRITICAL_LIMIT)) &&
			(getCountQuota(QuotaLevel.CRITICAL_LIMIT) >= getCountQuota(QuotaLevel.START_OF_EVICTION_LIMIT))) {
			return true;
		}
		
		return false;
	}

	/**
	 * Get the name of the region. 
	 * 
	 * @return region name
	 */
	public String getRegionName() {
		return region;
	}
}
