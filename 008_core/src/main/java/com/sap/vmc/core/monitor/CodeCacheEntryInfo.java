package com.sap.vmc.core.monitor;

import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * Contains common information for the Code Cache and the jitted Code Cache.
 * <p>
 * If additional fields in a descendend class will be added the following steps must be done
 * - write its own constructor which calls the parent's constructor
 * - adopt and increment the constant NUMBER_OF_FIELDS in the parent class or and increment the 
 *   calculation of the size of this instance in its own constructor 
 */
public abstract class CodeCacheEntryInfo {
	private String classLoaderName;
	private String methodName;
	private int size;
	private long startAddress;

	/**
	 * Number of wire fields read per entry here; a reader dividing a node length by it gets the
	 * entry count.
	 */
	public final static int NUMBER_OF_FIELDS = 4;

	/**
	 * Field order on the wire is loader name, method name, size, start address; subclasses reading
	 * more must read after this call.
	 */
	public CodeCacheEntryInfo(DiagBufReader reader) throws IOException {
		this.classLoaderName = reader.readString();
		this.methodName      = reader.readString();
		this.size            = reader.readInt();
		this.startAddress    = reader.readLong();
	}
	
	public String getClassLoaderName() {
		return this.classLoaderName;
	}
	
	public String getMethodName() {
		return this.methodName;
	}

	public int getSize() {
		return this.size;
	}
	
	public long getStartAddress() {
		return this.startAddress;
	}

	/**
	 * Exclusive end, e.g. start 1000 and size 64 give 1064.
	 */
	public long getEndAddress() {
		return this.startAddress + this.size;
	}
	
	public String toString() {
		return "CodeCacheEntryInfo[" + 
		               "classLoaderName=" + this.classLoaderName + 
		               ", methodName="    + this.methodName + 
		               ", size="          + this.size + 
		               ", startAddress="  + this.startAddress + 
		               "]";
	}
}
