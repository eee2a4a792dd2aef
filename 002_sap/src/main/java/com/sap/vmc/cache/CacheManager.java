package com.sap.vmc.cache;

import com.sap.vmc.cache.exception.CacheException;
import com.sap.vmc.cache.spi.policy.GlobalEvictionPolicyIF;

/**
 * This interface is the central API access point for
 * all cache operations on the level of a single instance
 * (server process). It allows to access cache and cache
 * containers, e.g. cache regions. All users of the cache
 * service get hold of a cache manager interface and use
 * the methods provided in this interface to get cache regions,
 * to create new regions or to configure existing regions.
 * 
 */
public interface CacheManager
{
	
	/**
	 * Get a cache region with a unique name
	 * from the underlying cache. It's up to
	 * the caller to create a cache region
	 * with this name if it is not available.
	 * 
	 * @param aName A cache region name
	 * @return CacheRegion
	 */
	public CacheRegion getRegion(String aName);
	
	/**
	 * Configures a region using the given configuration
	 * information.
	 * 
	 * @param regionName
	 * @param config
	 * @return true if the region was configured successfully false otherwise 
	 * @exception CacheException
	 */
	public boolean applyConfiguration(String regionName, String config) throws CacheException;
	
	/**
	 * Clones a region configuration source region is not changed
	 * it is only used to get configuration information. Threads
	 * which were suspended trying to access source region won't be woken up.
	 * 
	 * @param sourceName Name of the source region
	 * @param targetName Name of the target region
	 * @return boolean
	 * @exception CacheException
	 */
	public boolean cloneRegion(String sourceName, String targetName) throws CacheException;
	
	/**
	 * Returns an interface for manipulation of global eviction policy.
	 * 
	 * @return GlobalEvictionPolicyIF
	 */
	public GlobalEvictionPolicyIF getGlobalEvictionPolicy();
	
}
