package com.sap.vmc.cache.core;

import java.io.Serializable;

/**
 * This class presents return values of methods of
 * <code>RegionConfigurationInfo</code> class which returns quotas.
 * Quotas are assigned to cache repositories
 * used in cache regions. Quota is an abstract notion which allows
 * region limits to be expressed basing on number of resources and
 * size (in bytes) the region may allocate.
 * 
 */

public final class QuotaLevel implements Serializable
{
	/** Number of values QuotaLevel can have */
	public static final byte NUMBER_LIMITS = 3;
	
    /** Upper limit */
    public static final QuotaLevel UPPER_LIMIT = new QuotaLevel((byte)0);
    /** Critical limit  */
    public static final QuotaLevel CRITICAL_LIMIT = new QuotaLevel((byte)1);
    /** A limit which informs when the eviction starts */
    public static final QuotaLevel START_OF_EVICTION_LIMIT = new QuotaLevel((byte)2);

     /** String upper limit description  */
    public static final String UPPER_LIMIT_DESCRIPTION = "Upper limit";
    /** String critical limit description  */
    public static final String CRITICAL_LIMIT_DESCRIPTION = "Critical limit";
    /** String start of eviction thresholds description  */
    public static final String START_OF_EVICTION_LIMIT_DESCRIPTION = "Start of eviction limit";

	/**
	 * limit
	 */
	private byte limit;

	/**
	 * Constructor with limit value
	 * 
	 * @param aValue
	 */
	private QuotaLevel(byte aValue)
	{
		// Valid values run from 0 to NUMBER_LIMITS - 1, which is 0 to 2; NUMBER_LIMITS must be
		// updated when a level is added.
		this.limit = aValue;
	}

	/**
	 * Returns an enumeration value in the range from 0 to
	 * NUMBER_LIMITS - 1
	 */
	public byte toByte()
	{
		return this.limit;
	}

	/**
	 * Compares two Quota Levels
	 * 
	 * @param anObject
	 */
	public boolean equals(Object anObject)
	{
		// Value-based equality is needed because deserialization creates new instances, so ==
		// cannot be relied on for this Serializable type.
		if (anObject == null || !anObject.getClass().equals(this.getClass()))
		{
			return false;
		}

		QuotaLevel aLimit = (QuotaLevel) anObject;
		return(aLimit.limit == this.limit);
	}

	/**
	 * Overrides Object.hashCode() method
	 * Returns hash code for this object
	 * 
	 * @return int
	 */
	public int hashCode()
	{
		// The limit value itself is the hash, giving 0, 1 or 2; objects that are equal get equal
		// hashes.
		return (int)this.limit;
	}

	/**
	 * Returns String mnemonic for this object
	 */
	public String toString()
	{
		// Cases must stay aligned with the byte values given to the constants.
		switch (this.limit)
		{
			case 0:
				return UPPER_LIMIT_DESCRIPTION;
			case 1:
				return CRITICAL_LIMIT_DESCRIPTION;
			case 2:
				return START_OF_EVICTION_LIMIT_DESCRIPTION;
			default:
				return null;
		}
	}

}
