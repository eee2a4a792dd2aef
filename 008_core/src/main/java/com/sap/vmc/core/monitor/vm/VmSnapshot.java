package com.sap.vmc.core.monitor.vm;

import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;

/**
 * An immutable object containing all information of one VM.
 */
public interface VmSnapshot {
    /**
     * A snapshot containing the memory consumption of the VM.
     */
    public VmMemoryInfo getMemoryInfo( );
    /**
     * A snapshot containing timing information of the VM.
     */
    public VmTimeInfo getTimeInfo( );
    /**
     * A snapshot containing the state information of the VM.
     */
    public VmStateInfo getStateInfo( );
    /**
     * A snapshot containing the debug information of the VM.
     */
    public VmDebugInfo getDebugInfo( );
    /**
     * A snapshot containing the profiling information of the VM.
     *
     * @return The profiling info.
     */
    public VmProfilingInfo getProfilingInfo();
}
