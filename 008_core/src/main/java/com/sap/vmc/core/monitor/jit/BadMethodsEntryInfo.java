/*
 * Holds one bad-methods entry read from a DiagBufReader: a class loader name, then a method name.
 */
package com.sap.vmc.core.monitor.jit;

import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

public abstract class BadMethodsEntryInfo {
	private String classLoaderName;
	private String methodName;
	
	/**
	 * Must match the number of reads in the constructor, because callers divide a node's item
	 * count by it to size entry arrays.
	 */
	public final static int NUMBER_OF_FIELDS = 2;

	BadMethodsEntryInfo(DiagBufReader reader) throws IOException {
		this.classLoaderName = reader.readString();
		this.methodName      = reader.readString();
	}
	
	public String getClassLoaderName() {
		return this.classLoaderName;
	}
	
	public String getMethodName() {
		return this.methodName;
	}

	public String toString() {
		return "BadMethodsEntryInfo[" + 
		               "classLoaderName=" + this.classLoaderName + 
		               ", methodName="    + this.methodName + 
		               "]";
	}
}
