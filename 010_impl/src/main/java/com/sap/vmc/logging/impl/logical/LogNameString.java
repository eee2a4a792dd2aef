package com.sap.vmc.logging.impl.logical;

import java.io.Serializable;

/**
 * Enclosed string for log names.
 * 
 */

public class LogNameString implements Serializable {
	
	private String	val;
	/**
	 * Cached hash of val. Computing it lazily is consistent with equals, because val never
	 * changes.
	 */
	private Integer hashCode = null;
	
	public LogNameString(String value) {
		// Interning lets equal names share one string. A null value throws here.
		val = value.intern();
	}
	
	public int hashCode()
	{
		// Lazily computed from the enclosed string, consistent with equals
		if (hashCode == null) hashCode = new Integer(val.hashCode());
		return hashCode.intValue();
	}

	public boolean equals(Object anObject)
	{
		if (this == anObject) return true;
		if (!(anObject instanceof LogNameString)) return false;
		// Compare the enclosed strings by content
		return ((LogNameString) anObject).val.equals(val);
	}

	
	public String toString()
	{
		return val;
	}

}
