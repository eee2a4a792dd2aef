/*
 * Binds the profiling delegate to native VM calls. Start and stop go straight to VmNatives, while
 * info queries and port-range updates first look up the current VM index and its UUID and pass
 * both to the native side. Profiling output goes through a new OutputStreamImpl for each file
 * prefix.
 */
package com.sap.vmc.core.impl.cvm.monitor.profiling;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.impl.cvm.monitor.vm.natives.VmNatives;
import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;
import com.sap.vmc.core.monitor.vm.PortRange;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;
import java.io.OutputStream;

public class VmProfiling extends com.sap.vmc.core.monitor.profiling.VmProfiling {

	/**
	 * Implementation of the VmProfilingDelegate for CVM.
	 *
	 */
	public static class VmProfilingDelegateImpl implements VmProfilingDelegate {

        public boolean startProfiling() {
	    return VmNatives.startProfiling0();
	}

        public boolean startProfiling(int fromPort, int toPort) {
            return VmNatives.startProfiling0(fromPort, toPort);
        }

        public boolean stopProfiling() {
	    return VmNatives.stopProfiling0();
	}

	public VmProfilingInfo getProfilingInfo() {
	    final int vmIndex = VmNatives.getCurrentVmIndex0();
	    final byte[] vmUuid = VmNatives.getVmUuid0(vmIndex);
	    try {
	        // A null result or an IOException while parsing falls through to the generic info
	        // object built with null, so callers get an object rather than null in either case.
	        final byte[] bytes = VmNatives.getVmProfilingInfo0(vmIndex, vmUuid);
	        if (bytes!=null)
                    return new VmProfilingInfoImpl(new DiagBufReader(bytes));
		
	    } catch(final IOException e) {
	        Tracer tracer = TracerFactory.getTracer(VmProfiling.class);
		tracer.catching(e);
	    }
	    return new com.sap.vmc.core.impl.generic.monitor.profiling.VmProfilingInfoImpl(null);
	}

	public void setDefaultProfilingPortRange(PortRange defaultPortRange) {
	    final int vmIndex = VmNatives.getCurrentVmIndex0();
	    final byte[] vmUuid = VmNatives.getVmUuid0(vmIndex);
	    // Both ends of the given range are read from it, so defaultPortRange must not be null.
	    VmNatives.setDefaultProfilePortRange0(
	        vmIndex, vmUuid, defaultPortRange.getFromPort(), defaultPortRange.getToPort());
	}

        public OutputStream getOutputStream(String filePrefix) {
            return new OutputStreamImpl(filePrefix);
        }
    }
}
