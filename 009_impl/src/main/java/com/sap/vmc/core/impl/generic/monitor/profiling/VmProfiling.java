/*
 * Profiling delegate that never starts profiling: both start calls return false, and stop returns
 * true. Each instance keeps its own port range, starting at the shared 9000 to 9100 default.
 * getProfilingInfo wraps that range in a new info object on each call.
 */
package com.sap.vmc.core.impl.generic.monitor.profiling;

import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;
import com.sap.vmc.core.monitor.vm.PortRange;

import java.io.OutputStream;

public class VmProfiling extends com.sap.vmc.core.monitor.profiling.VmProfiling {
	private static final PortRange defaultPortRange = new PortRange(9000,9100);
	public static class VmProfilingDelegateImpl implements VmProfilingDelegate{
		private PortRange portRange = defaultPortRange;
		
		public boolean startProfiling() { return false;}
		public boolean startProfiling(int vmIndex, int port) { return false;}
		public boolean stopProfiling() { return true;}
		public VmProfilingInfo getProfilingInfo() { return new VmProfilingInfoImpl(portRange);}
		/**
		 * Replaces the range for this delegate only; the profiling range kept statically in VmImpl
		 * is separate.
		 */
		public void setDefaultProfilingPortRange(PortRange portRange) { this.portRange = portRange; }
		public OutputStream getOutputStream(String filePrefix) { return new OutputStreamImpl(); }
	}
	
	
}
