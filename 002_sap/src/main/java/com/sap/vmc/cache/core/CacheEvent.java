package com.sap.vmc.cache.core;

/**
 * This class implements methods and constants for cache region change events in
 * cache management service.
 * 
 */

public class CacheEvent
{
    /** Event for invalidation */
    public static final CacheEvent INVALIDATION = new CacheEvent((byte)0);
    /** Event for removing */
    public static final CacheEvent REMOVAL = new CacheEvent((byte)1);
    /** Event for modification */
    public static final CacheEvent MODIFICATION = new CacheEvent((byte)2);

    /** String invalidation description */
    public static final String INVALIDATION_DESCRIPTION = "Invalidation event";
    /** String removing description */
    public static final String REMOVAL_DESCRIPTION = "Removal event";
    /** String modification description */
    public static final String MODIFICATION_DESCRIPTION = "Modification event";

	/**
	 * event
	 */
	private byte event;

	/**
	 * Create a cache event with a byte value.
	 * 
	 * @param aValue
	 */
	private CacheEvent(byte aValue)
	{
		// Only the three constants are built, since the constructor is private, so instances can
		// be compared with ==.
		this.event = aValue;
	}

	/**
	 * Returns a String representation of this object
	 * 
	 * @return String
	 */
	public String toString()
	{
		// The byte values 0, 1 and 2 must match the constants declared above; an unmatched value
		// would yield null.
		switch (this.event)
		{
			case 0:
				return INVALIDATION_DESCRIPTION;
			case 1:
				return REMOVAL_DESCRIPTION;
			case 2:
				return MODIFICATION_DESCRIPTION;
			default:
				// Unreachable for the three constants defined in this class.
				return null;
		}
	}

}
