package com.sap.vmc.core.monitor;

import java.io.PrintStream;

/**
 * Contains the common members for the Code Cache and the jitted Code Cache.
 */
public abstract class CodeCacheInfo {
	protected int totalBytes;
	protected int usedBytes;
	
	/**
	 * Must be set by subclasses before toString or dumpTo, which read its length.
	 */
	protected CodeCacheEntryInfo[] entries; 
	
	public int getTotalBytes() {
		return this.totalBytes;
	}
	
	public int getUsedBytes() {
		return this.usedBytes;
	}
		
	public String toString() {
		// An empty cache (0 total bytes) reports 100% to avoid division by zero; otherwise integer
		// percent, e.g. 30 of 120 gives 25.
		int percentUsed = totalBytes == 0 ? 100 : (int) (100L * usedBytes / totalBytes);
		return "CodeCacheInfo[" + 
		       "totalBytes="      + this.totalBytes + 
		       ", usedBytes="     + this.usedBytes + " ("+ percentUsed + "% used)" + 
		       ", entries="       + this.entries.length + 
		       "]";
	}
	
	public void dumpTo(PrintStream out) {		
		/* header info */
		out.println(this);
		/* code cache info */
		for (int i = 0; i < this.entries.length; i++) {
			out.println("  " + this.entries[i]);
		}
	}
}
