package com.sap.vmc.cache.core;

import java.io.Serializable;

/**
 * This class implements RegionPriority for each cache region in cache management service.
 * RegionPriority can be used by cache engine during performance optimization.
 * 
 */

public class RegionPriority implements Serializable
{
    /** region priority: LOWEST */
    public static final RegionPriority LOWEST = new RegionPriority(0);
    /** region priority: LOW */
    public static final RegionPriority LOW = new RegionPriority(1);
    /** region priority: MEDIUM */
    public static final RegionPriority MEDIUM = new RegionPriority(2);
    /** region priority: HIGH */
    public static final RegionPriority HIGH = new RegionPriority(3);
    /** region priority: HIGHEST */
    public static final RegionPriority HIGHEST = new RegionPriority(4);

	/** String lowest priority description */
	public static final String LOWEST_DESCRIPTION = "Lowest region priority";
	/** String low priority description */
	public static final String LOW_DESCRIPTION = "Low region priority";
	/** String medium priority description */
	public static final String MEDIUM_DESCRIPTION = "Medium region priority";
	/** String high priority description */
	public static final String HIGH_DESCRIPTION = "High region priority";
	/** String highest priority description */
	public static final String HIGHEST_DESCRIPTION = "Highest region priority";

	/**
	 * Gets RegionPriority object for a given region priority expressed as int.
	 * @param regionPriority
	 * @return The RegionPriority object.
	 */
	public static RegionPriority getRegionPriority(int regionPriority)
	{
		// Maps 0 to 4 to the shared constants; any other value returns null, so callers must
		// handle an unknown priority.
		switch (regionPriority)
		{
			case 0:
				return RegionPriority.LOWEST;
			case 1:
				return RegionPriority.LOW;
			case 2:
				return RegionPriority.MEDIUM;
			case 3:
				return RegionPriority.HIGH;
			case 4:
				return RegionPriority.HIGHEST;
			default:
				return null;
		}
	}

	/**
	 * type
	 */
	private final int type;

	/**
	 * Constructor with an int value.
	 * 
	 * @param aType
	 */
	private RegionPriority(int aType)
	{
		// Only the five constants exist because the constructor is private, but deserialization
		// can still produce copies, hence equals.
		this.type = aType;
	}

	/**
	 * Returns a String representation of this object
	 * 
	 * @return String
	 */
	public String toString()
	{
		// Returns null for a type outside 0 to 4, which can occur only through deserialized data.
		switch (this.type)
		{
			case 0:
				return LOWEST_DESCRIPTION;
			case 1:
				return LOW_DESCRIPTION;
			case 2:
				return MEDIUM_DESCRIPTION;
			case 3:
				return HIGH_DESCRIPTION;
			case 4:
				return HIGHEST_DESCRIPTION;
			default:
				return null;
		}
	}

	/**
	 * Compares two region priorities
	 * 
	 * @param anObject
	 * @return boolean
	 */
	public boolean equals(Object anObject)
	{
		// Compares by exact class and type value, so a deserialized copy equals its constant.
		if (anObject == null || !anObject.getClass().equals(this.getClass()))
		{
			return false;
		}

		RegionPriority aScope = (RegionPriority) anObject;
		return aScope.type == this.type;
	}

	/**
	 * Returns hash code of current object
	 * 
	 * @return int
	 */
	public final int hashCode()
	{
		// Final and consistent with equals, since equal priorities share the same type value.
		return this.type;
	}

	/**
	 * Returns the priority set for current object.
	 * @return The priority as an int.
	 */
	public final int getPriority()
	{
		// Returns the same int that getRegionPriority accepts, so
		// getRegionPriority(p.getPriority()) gives back an equal object.
		return this.type;
	}
}
