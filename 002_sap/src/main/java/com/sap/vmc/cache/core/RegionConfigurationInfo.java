package com.sap.vmc.cache.core;

/**
 *	Every registered cache or cache region inside of a cache has its own
 *	configuration. 
 * 
 */

public interface RegionConfigurationInfo
{
	
	/**
	 * Returns the region scope
	 * 
	 * @return RegionScope
	 */
	public RegionScope getRegionScope();

	/**
	 * Returns the invalidation scope
	 * 
	 * @return RegionScope
	 */
	public RegionScope getInvalidationScope();

	/**
	 * Returns the region priority for performance management
	 * 
	 * @return RegionPriority
	 */
	public RegionPriority getRegionPriority();

	/**
	 * Returns the configured size quota for this repository
	 * at an indicated limit.
	 * 
	 * @param aQuotaLevel
	 * @return int
	 */
	public int getSizeQuota(QuotaLevel aQuotaLevel);
	
	/**
	 * Returns the configured size quota for this repository expressed as number of bytes
	 * at an indicated threshold.
	 * 
	 * @param aQuotaLevel
	 * @return long
	 */
	public long getSizeQuotaLong(QuotaLevel aQuotaLevel);
	
	/**
	 * Returns the configured count quota for this repository 
	 * at an indicated limit.
	 * 
	 * @param aQuotaLevel
	 * @return int
	 */
	public int getCountQuota(QuotaLevel aQuotaLevel);
	
	/**
	 * Returns region Id
	 * 
	 * @return int
	 */
	public int getId();
	
	/**
	 * Returns true if tracing mode is on
	 * 
	 * @return boolean
	 */
	public boolean getTraceMode();
	
	/**
	 * Returns true if synchronous access has been selected for a cache region
	 * 
	 * @return boolean
	 */
	public boolean isSynchronous();

	/**
	 * Returns true if read-through has been configured
	 * 
	 * @return boolean
	 */
	public boolean isStoreReaderMiss();
	
	/**
	 * Returns true if cache region belongs to client dependent cache
	 * 
	 * @return boolean
	 */
	public boolean isClientDependent();

	/**
	 * Returns a String representation of the Storage Plugin name 
	 * 
	 * @return String
	 */
	public String getStoragePluginName();
	
	/**
	 * Returns a String representation of the Eviction Policy name 
	 * 
	 * @return String
	 */
	public String getEvictionPolicyName();
	
	/**
	 * Returns a reader name for read-through implementation class
	 * 
	 * @return String
	 */
	public String getCacheReaderName();
	
}
