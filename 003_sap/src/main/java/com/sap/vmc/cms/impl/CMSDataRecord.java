package com.sap.vmc.cms.impl;

import com.sap.vmc.logging.Location;

import java.io.Serializable;

/**
 * class CMSDataRecord is used to convert CMSRecord types
 * to records related to a single method call
 */
public class CMSDataRecord
implements		Serializable
{
	private static final Location LOG = Location.getLocation(CMSDataRecord.class);
	
	public static final String SEPARATOR = ":";
	public static final String LEFT_PAR = "(";
	public static final String RIGHT_PAR = ")";
    
    /**
     * Key for the per-VM table; records with equal names are accumulated into one entry.
     */
    public String name;
	/**
	 * Times are in microseconds, like the record timestamps they come from.
	 */
	public long elapsedTime = 0;
	public long cpuTime = 0;
	public long allocMem = 0;
	public long startTimestamp = 0;
	public long endTimestamp = 0;
	public String userName;
}
