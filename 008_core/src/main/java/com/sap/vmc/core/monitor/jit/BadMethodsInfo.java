package com.sap.vmc.core.monitor.jit;

import java.io.PrintStream;

/**
 * Contains the common members for the Bad Methods and the local Bad Methods.
 */
public abstract class BadMethodsInfo {
	/**
	 * Must be set by subclasses before toString or dumpTo, which read its length.
	 */
	protected BadMethodsEntryInfo[] entries; 
		
	public String toString() {
		return "BadMethodsInfo[" +
		       "entries=" + this.entries.length +
		       "]";
	}
	
	public void dumpTo(PrintStream out) {		
		/* header info */
		out.println(this);
		/* bad methods info */
		for (int i = 0; i < this.entries.length; i++) {
			out.println("  " + this.entries[i]);
		}
	}
}
