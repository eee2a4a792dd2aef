package com.sap.vmc.core.impl.generic.monitor.vm;

import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;
import com.sap.vmc.core.monitor.vm.VmDebugInfo;
import com.sap.vmc.core.monitor.vm.VmMemoryInfo;
import com.sap.vmc.core.monitor.vm.VmSnapshot;
import com.sap.vmc.core.monitor.vm.VmStateInfo;
import com.sap.vmc.core.monitor.vm.VmTimeInfo;

/**
 * The <code>VmSnapshotImpl</code> class provides access to several objects that in combination represent a
 * <b>virtual machine snapshot</b>: memory, time, state, debug and profiling information.
 */
public class VmSnapshotImpl implements VmSnapshot {
	
	/**
	 * Snapshot of VM memory information.
	 * @see #getMemoryInfo
	 */
	private final VmMemoryInfo memoryInfo;
	
	/**
	 * Snapshot of VM timer information.
	 * @see #getTimeInfo
	 */
	private final VmTimeInfo timeInfo;
	
	/**
	 * Snapshot of the current VM state information.
	 * @see #getStateInfo
	 */
	private final VmStateInfo stateInfo;

	/**
	 * Snapshot of the VM debug information.
	 * @see #getDebugInfo
	 */
	private final VmDebugInfo debugInfo;

	/**
	 * Snapshot of the VM profiling information.
	 * @see #getProfilingInfo
	 */
	private final VmProfilingInfo profilingInfo;

	/**
	 * Creates a new {@link VmSnapshotImpl} instance. 
	 * @param memoryInfo Snapshot of VM memory information.
	 * @param timeInfo Snapshot of VM time information.
	 * @param stateInfo Snapshot of the current VM state information.
	 * @param debugInfo Snapshot of the VM debug information.
	 * @param profilingInfo Snapshot of the VM profiling information.
	 */
	VmSnapshotImpl(
		VmMemoryInfo memoryInfo,
		VmTimeInfo timeInfo,
		VmStateInfo stateInfo,
		VmDebugInfo debugInfo,
		VmProfilingInfo profilingInfo) {
		// The five parts are stored as given, with no null checks, so any getter may return null
		// if the caller passed null here.
		super();
		// The fields are final and no setter exists, so a snapshot never changes after
		// construction; callers must not expect it to track the VM afterwards.
		this.memoryInfo = memoryInfo;
		this.timeInfo = timeInfo;
		this.stateInfo = stateInfo;
		this.debugInfo = debugInfo;
		this.profilingInfo = profilingInfo;
	}

	/**
	 * Returns snapshot of VM Memory information.
	 */
	public VmMemoryInfo getMemoryInfo() {
	    // Returns the stored reference itself, so changes made through the returned object are
	    // visible to every holder of this snapshot.
	    return memoryInfo;
	}

	/**
	 * Returns snapshot of VM timer information.
	 */
	public VmTimeInfo getTimeInfo() {
	    return timeInfo;
	}

	/**
	 * Returns snapshot of the current VM state information.
	 */
	public VmStateInfo getStateInfo() {
	    return stateInfo;
	}

	/**
	 * Returns snapshot of the VM debug information.
	 */
	public VmDebugInfo getDebugInfo() {
	    return debugInfo;
	}

	/**
	 * Returns snapshot of the VM profiling information.
	 */
	public VmProfilingInfo getProfilingInfo() {
	    // May be null when the snapshot was built without profiling data, since the constructor
	    // accepts any value.
	    return profilingInfo;
	}

}
