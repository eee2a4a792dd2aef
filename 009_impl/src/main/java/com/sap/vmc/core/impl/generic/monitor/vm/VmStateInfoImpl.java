package com.sap.vmc.core.impl.generic.monitor.vm;

import com.sap.vmc.core.monitor.vm.VmStateInfo;

/**
 * Generic implementation of {@link VmStateInfo}.
 */
public final class VmStateInfoImpl implements VmStateInfo {

	/**
	 * True if the traceflags include method tracing
	 */
	private final boolean doesMethodTrace;
	
	/**
	 * True if the traceflags include instructions tracing
	 */
	private final boolean doesInstructionsTrace;
	

	/**
	 * Creates VM state information, capturing some state information for the following getters.
	 * @param doesMethodTrace Flag to indicate method tracing
	 * @param doesInstructionsTrace Flag to indicate instructions tracing
	 */ 
	VmStateInfoImpl(boolean doesMethodTrace, boolean doesInstructionsTrace) {
		// Only the two trace flags are captured; every other getter returns a constant that does
		// not depend on the running VM.
		this.doesMethodTrace = doesMethodTrace;
		this.doesInstructionsTrace = doesInstructionsTrace;
	}
	
	/**
	 * Returns the index of the VM.
	 */
	public int getVmIndex() {
		return 0;
	}

	/**
	 * Returns a fixed VM state.
	 */
	public int getState() {
		// The same state value is returned for every instance, whatever flags were passed in.
		return 2;
	}

	/**
	 * Returns the type of the VM
	 */
	public int getType() {
		return 0;
	}

	/**
	 * Returns trace flags
	 */
	public com.sap.vmc.core.monitor.vm.VmTraceFlagsSet getTraceFlags() {
		// A new set is built on each call, so callers may change the returned set without
		// affecting this object.
		com.sap.vmc.core.monitor.vm.VmTraceFlagsSet flags = new com.sap.vmc.core.monitor.vm.VmTraceFlagsSet();
		if( doesMethodTrace )
			flags.setFlag( 1 ); // method tracing
		if( doesInstructionsTrace )
			flags.setFlag( 0 ); // instructions tracing
		return flags;
	}

	/**
	 * Returns the name of the program
	 */
	public String getProgramName() {
		// No program name is known here; callers must handle null.
		return null;
	}

	/**
	 * Returns the pid
	 */
	public int getPid() {
		// -1 means no process id is available, so callers must not treat it as a real pid.
		return -1;
	}
}
