/*
 * Holds a VM's profiling settings, read once from a diagnostic buffer: the default port range and
 * the current profiling port.
 */
package com.sap.vmc.core.impl.cvm.monitor.profiling;

import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;
import com.sap.vmc.core.monitor.vm.PortRange;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

public class VmProfilingInfoImpl implements VmProfilingInfo {
    private final PortRange defaultPortRange;
    private final int profilingPort;

    public VmProfilingInfoImpl(DiagBufReader reader) throws IOException {
        reader.readNodeStart("VmProfilingInfo");
        // Java evaluates arguments left to right, so the first int read is the start of the range
        // and the second its end; this order must match the writer's.
        defaultPortRange = new PortRange(reader.readInt(), reader.readInt());
        profilingPort = reader.readInt();
        reader.readNodeEnd("VmProfilingInfo");
    }

    public PortRange getDefaultProfilingPortRange() {
        return defaultPortRange;
    }

    public int getProfilingPort() {
        return profilingPort;
    }
}
