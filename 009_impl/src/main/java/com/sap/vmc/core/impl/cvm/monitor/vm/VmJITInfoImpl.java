/*
 * Holds the JIT compilation counters of one VM. They are read once from a diagnosis buffer and
 * afterwards only returned by the getters. The compile counts are ints and the maximum working
 * memory is a long.
 */
package com.sap.vmc.core.impl.cvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.VmJITInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

public class VmJITInfoImpl implements VmJITInfo {
	private int allCompileAttempt;
	private int allCompileSucceed;
	private int allCompileFailOutOfMemory;
	private int allCompileFailNotCompilable;
	private long allMaxWorkingMemory;
	
	/**
	 * Reads the values in the exact buffer order between the VmJITInfo start and end markers, so
	 * reordering these reads would shift every following value. The constructor is package-private
	 * and is called as in VmInfo.getJITInfo.
	 */
	VmJITInfoImpl (DiagBufReader reader) throws IOException {
		reader.readNodeStart ("VmJITInfo");
		
		this.allCompileAttempt = reader.readInt ();
		this.allCompileSucceed = reader.readInt ();
		this.allCompileFailOutOfMemory = reader.readInt ();
		this.allCompileFailNotCompilable = reader.readInt ();
		this.allMaxWorkingMemory = reader.readLong ();
		
		reader.readNodeEnd ("VmJITInfo");
	}

	public int getAllCompileAttempt() {
		return allCompileAttempt;
	}

	public int getAllCompileSucceed() {
		return allCompileSucceed;
	}

	public int getAllCompileFailOutOfMemory() {
		return allCompileFailOutOfMemory;
	}

	public int getAllCompileFailNotCompilable() {
		return allCompileFailNotCompilable;
	}

	public long getAllMaxWorkingMemory() {
		return allMaxWorkingMemory;
	}
}
