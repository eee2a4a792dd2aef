package com.sap.vmc.core.monitor.profiling;

import com.sap.vmc.core.monitor.vm.PortRange;

/**
 * Interface to retrieve profiling settings. 
 */
public interface VmProfilingInfo {

    /**
     * Determine the port used for profiling.
     * @return The profiling port.
     */
    public int getProfilingPort();

    /**
     * Determine the port range that is used for
     * choosing the default profiling port of this VM.
     * @return The default port range.
     */
    public PortRange getDefaultProfilingPortRange();
}
