package com.sap.vmc.cache.core;

import java.io.Serializable;

/**
 * This class provides basic methods for
 * handling cache scopes
 * 
 */

public final class RegionScope implements Serializable
{
	/** Object None Object scope */
	public static final RegionScope SCOPE_NONE = new RegionScope((byte)0);
	/** Object Local scope */
	public static final RegionScope SCOPE_LOCAL = new RegionScope((byte)1);
	/** Object Machine scope */
	public static final RegionScope SCOPE_INSTANCE = new RegionScope((byte)2);
	/** Object Cluster scope */
	public static final RegionScope SCOPE_CLUSTER = new RegionScope((byte)3);

	/** String None object scope description */
	public static final String SCOPE_NONE_DESCRIPTION = "None region scope";
	/** String local object scope description */
	public static final String SCOPE_LOCAL_DESCRIPTION = "Local region scope";
	/** String machine object scope description */
	public static final String SCOPE_MACHINE_DESCRIPTION = "Machine region scope";
	/** String cluster object scope description */
	public static final String SCOPE_CLUSTER_DESCRIPTION = "Cluster regions scope";

	/**
	 * Gets RegionScope object for a given region scope expressed as byte.
	 * 
	 * @param type
	 * @return RegionScope
	 */
	public static RegionScope getRegionScope(byte type)
	{
		// Values outside 0 to 3 return null rather than throwing.
		switch (type)
		{
			case 0:
				return RegionScope.SCOPE_NONE;
			case 1:
				return RegionScope.SCOPE_LOCAL;
			case 2:
				// Value 2 maps to SCOPE_INSTANCE, whose description text is
				// SCOPE_MACHINE_DESCRIPTION.
				return RegionScope.SCOPE_INSTANCE;
			case 3:
				return RegionScope.SCOPE_CLUSTER;
			default:
				return null;
		}
	}
	
	/**
	 * scope
	 */
	private byte scope;

	/**
	 * Constructor with a byte value.
	 * 
	 * @param aValue
	 */
	private RegionScope(byte aValue)
	{
		this.scope = aValue;
	}

	/**
	 * Returns a String representation of this object
	 * 
	 * @return String
	 */
	public String toString()
	{
		switch (this.scope)
		{
			case 0:
				return SCOPE_NONE_DESCRIPTION;
			case 1:
				return SCOPE_LOCAL_DESCRIPTION;
			case 2:
				return SCOPE_MACHINE_DESCRIPTION;
			case 3:
				return SCOPE_CLUSTER_DESCRIPTION;
			default:
				return null;
		}
	}

	/**
	 * Compares two region scopes for equality
	 * 
	 * @param anObject
	 * @return boolean
	 */
	public boolean equals(Object anObject)
	{
		// Value comparison keeps deserialized copies equal to the shared constants.
		if (anObject == null || !anObject.getClass().equals(this.getClass()))
		{
			return false;
		}

		RegionScope aScope = (RegionScope) anObject;
		return aScope.scope == this.scope;
	}

	/**
	 * Overrides Object.hashCode() method
	 * Returns hash code for this object
	 * 
	 * @return int
	 */
	public int hashCode()
	{
		// The byte widens to an int, giving hashes 0 to 3 that stay consistent with equals.
		return this.scope;
	}

	/**
	 * Gets a byte representation for this scope.
	 * 
	 * @return byte
	 */
	public byte toByte()
	{
		// Round-trips with getRegionScope, so getRegionScope(s.toByte()) equals s.
		return this.scope;
	}
	
}
