/*
 * Extended snapshot that wraps a plain VmSnapshot: memory, time, state, debug and profiling info
 * are forwarded to the wrapped snapshot. Thread snapshots and monitor info are always new empty
 * arrays. VmInfo's delegate builds it in getSnapshot from a new VmImpl snapshot.
 */
package com.sap.vmc.core.impl.generic.monitor.vm;

import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;
import com.sap.vmc.core.monitor.vm.ExtendedVmSnapshot;
import com.sap.vmc.core.monitor.vm.MonitorInfo;
import com.sap.vmc.core.monitor.vm.ThreadSnapshot;
import com.sap.vmc.core.monitor.vm.VmDebugInfo;
import com.sap.vmc.core.monitor.vm.VmMemoryInfo;
import com.sap.vmc.core.monitor.vm.VmSnapshot;
import com.sap.vmc.core.monitor.vm.VmStateInfo;
import com.sap.vmc.core.monitor.vm.VmTimeInfo;

public final class ExtendedVmSnapshotImpl implements ExtendedVmSnapshot
{
	private final VmSnapshot snapshot;
	
	/**
	 * Package-private, so only code in this package creates it; the snapshot must not be null,
	 * because each forwarding getter dereferences it.
	 */
	ExtendedVmSnapshotImpl(VmSnapshot snapshot)
	{
		this.snapshot = snapshot;
	}

	public ThreadSnapshot[] getAllThreadSnapshots()
	{
		return new ThreadSnapshot[0];
	}

	public MonitorInfo[] getMonitorInfo()
	{
		return new MonitorInfo[0];
	}

	public VmMemoryInfo getMemoryInfo()
	{
		return snapshot.getMemoryInfo();
	}

	public VmTimeInfo getTimeInfo()
	{
		return snapshot.getTimeInfo();
	}

	public VmStateInfo getStateInfo()
	{
		return snapshot.getStateInfo();
	}

	public VmDebugInfo getDebugInfo()
	{
		return snapshot.getDebugInfo();
	}

	public VmProfilingInfo getProfilingInfo()
	{
		return snapshot.getProfilingInfo();
	}
}
