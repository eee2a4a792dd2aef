/*
 * Groups the memory, time, state, debug and profiling data of one VM, all read from a single
 * diagnosis buffer. The constructor consumes one nested node after another. The getters then
 * return those same final references, so a snapshot keeps the values from when it was parsed.
 */
package com.sap.vmc.core.impl.cvm.monitor.vm;

import com.sap.vmc.core.impl.cvm.monitor.profiling.VmProfilingInfoImpl;
import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;
import com.sap.vmc.core.monitor.vm.VmDebugInfo;
import com.sap.vmc.core.monitor.vm.VmMemoryInfo;
import com.sap.vmc.core.monitor.vm.VmSnapshot;
import com.sap.vmc.core.monitor.vm.VmStateInfo;
import com.sap.vmc.core.monitor.vm.VmTimeInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

public class VmSnapshotImpl implements VmSnapshot {

	private final VmMemoryInfo memoryInfo;
	private final VmTimeInfo timeInfo;
	private final VmStateInfo stateInfo;
	private final VmDebugInfo debugInfo;
	private final VmProfilingInfo profilingInfo;

	/**
	 * Reads snap shot from a buffer.
	 *
	 * @param reader buffer that contains the snap shot.
	 */
	VmSnapshotImpl(DiagBufReader reader) throws IOException {
		// The sub-readers share one reader and each consumes its own node. The order memory, time,
		// state, debug, profiling must therefore match the buffer layout. An IOException from any
		// of them propagates, and no snapshot is built.
		reader.readNodeStart("VmSnapshot");
		memoryInfo = new VmMemoryInfoImpl(reader);
		timeInfo = new VmTimeInfoImpl(reader);
		stateInfo = new VmStateInfoImpl(reader);
		debugInfo = new VmDebugInfoImpl(reader);
		// Uses the cvm VmProfilingInfoImpl imported above, not the generic one that VmInfo falls
		// back to.
		profilingInfo = new VmProfilingInfoImpl(reader);
		reader.readNodeEnd("VmSnapshot");
	}

	/**
	 * @see com.sap.vmc.core.monitor.vm.VmSnapshot#getMemoryInfo()
	 */
	public VmMemoryInfo getMemoryInfo() {
		// Returns the same object on every call, parsed when the snapshot was built.
		return memoryInfo;
	}

	/**
	 * @see com.sap.vmc.core.monitor.vm.VmSnapshot#getTimeInfo()
	 */
	public VmTimeInfo getTimeInfo() {
		return timeInfo;
	}

	/**
	 * @see com.sap.vmc.core.monitor.vm.VmSnapshot#getStateInfo()
	 */
	public VmStateInfo getStateInfo() {
		return stateInfo;
	}

	/**
	 * @see com.sap.vmc.core.monitor.vm.VmSnapshot#getDebugInfo()
	 */
	public VmDebugInfo getDebugInfo() {
		return debugInfo;
	}

	/**
	 * @see com.sap.vmc.core.monitor.vm.VmSnapshot#getProfilingInfo()
	 */
	public VmProfilingInfo getProfilingInfo() {
		return profilingInfo;
	}
}
