/*
 * VM handle whose only state is four static fields: two trace flags and the default debug and
 * profiling port ranges, which start at 8000 to 8100 and 9000 to 9100. Setters write these
 * statics. Each info getter builds a new info object from them on every call, so a change reaches
 * only info obtained afterwards. Debug, profiling and stack dump calls do nothing.
 */
package com.sap.vmc.core.impl.generic.monitor.vm;

import com.sap.vmc.core.impl.generic.monitor.profiling.VmProfilingInfoImpl;
import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;
import com.sap.vmc.core.monitor.vm.PortRange;
import com.sap.vmc.core.monitor.vm.Vm;
import com.sap.vmc.core.monitor.vm.VmDebugInfo;
import com.sap.vmc.core.monitor.vm.VmJITInfo;
import com.sap.vmc.core.monitor.vm.VmMemoryInfo;
import com.sap.vmc.core.monitor.vm.VmSnapshot;
import com.sap.vmc.core.monitor.vm.VmStateInfo;
import com.sap.vmc.core.monitor.vm.VmTimeInfo;
import com.sap.vmc.core.monitor.vm.VmTraceFlagsSet;

public final class VmImpl implements Vm
{
	static boolean doesMethodTrace = false;
	static boolean doesInstructionsTrace = false;
	/**
	 * Also written by VmDebug's delegate and read by VmInfo's delegate, so all three share one
	 * value.
	 */
	static PortRange defaultPortRange = new PortRange(8000, 8100);
	/**
	 * Separate from the range each VmProfiling delegate instance keeps for itself.
	 */
	static PortRange defaultProfilingPortRange = new PortRange(9000, 9100);

	
	public boolean isValid() { return true; }
	public int getVmIndex(){ return 0; }
	public String encode() { return ""; }

	public VmSnapshot getVmSnapshot() {
		// Calls each getter once, so the snapshot holds newly built info objects reflecting the
		// static fields at this moment.
		return new VmSnapshotImpl(getMemoryInfo(),getTimeInfo(),getStateInfo(),getDebugInfo(),getProfilingInfo());
    }
	
	public VmMemoryInfo getMemoryInfo() {return new VmMemoryInfoImpl();}
	public VmTimeInfo getTimeInfo() { return new VmTimeInfoImpl();	}
	public VmStateInfo getStateInfo() { return new VmStateInfoImpl(doesMethodTrace, doesInstructionsTrace);}
	public VmDebugInfo getDebugInfo() {return new VmDebugInfoImpl(defaultPortRange);	}
	public VmProfilingInfo getProfilingInfo() { return new VmProfilingInfoImpl(defaultProfilingPortRange); }

	public void setTraceFlags(VmTraceFlagsSet traceFlags) {
		// flag 1 switches method call tracing, flag 0 instruction tracing
		// (the JDK no longer has Runtime.traceMethodCalls/traceInstructions, which never traced on
		// a stock VM: the flags are only kept, so state info built afterwards shows them)
		doesMethodTrace=traceFlags.isSet(1);
	    doesInstructionsTrace=traceFlags.isSet(0);
	}
	
	public void startDebug(int suspendPolicy) { }
	public void stopDebug() {}
	public void setDefaultDebugPortRange(PortRange portRange){ defaultPortRange=portRange; }
	public void startProfiling() {}
	public void stopProfiling() {}
	public void setDefaultProfilingPortRange(PortRange portRange){defaultProfilingPortRange=portRange;}	
	
	/**
	 * cancel always throws an unchecked RuntimeException without a message.
	 */
	public void cancel(){throw new RuntimeException();}
	/**
	 * exit ends the whole JVM through System.exit with the given status.
	 */
	public void exit(int status) { System.exit(status);	}
	public void printStackDump() {}
	public VmJITInfo getJITInfo() {return new VmJITInfoImpl();}
}
