package com.sap.vmc.core.monitor.vm;

import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;

/**
 * The tag interface for all actions performed on the VMC Vm interface.
 * All methods included in the interface are protected, so the methods
 * contained in this interface can be accessed only after granting the
 * appropriate Vm attributes by the mangement interface.
 * (<code>vmc.monitor</code> for read-only information,
 * <code>vmc.control</code> for manipulating Vm Attributes)
 */
public interface Vm
{

    /**
      * Uses ExecEnv to quickly check if the VM is still alive.
      * @return Whether the VM is alive or not
      */
    boolean isValid();

    /**
     * Gets the vm index assigned by the monitoring system to this vm.
     * @return The vm index.
     *
     */
    public int getVmIndex();

    /**
     * Encodes a vm object into a string representation. This encoding can be used for debugging
     * purposes only. The single point of failure is still the vm index.
     * @return The string representation of the Vm.
     *
     */
    String encode();

    /**
     * Gets an immutable Vm-Snapshot from the managed VM.
     * @return A snapshot of the managed VM.
     * @throws InvalidVmException If the VM has been destroyed in the meantime or if this is the handle of a bootstrap Vm.
     */
    VmSnapshot getVmSnapshot() throws InvalidVmException;

    /**
     * Gets an immutable Vm-Memory-Snapshot from the managed VM.
     * @return A memory snapshot from the managed VM.
     * @throws InvalidVmException If the VM has been destroyed in the meantime or if this is the handle of a bootstrap Vm.
     */
    VmMemoryInfo getMemoryInfo() throws InvalidVmException;

    /**
     * Gets an immutable Vm-Time-Snapshot from the managed VM.
     * @return A Time snapshot from the managed VM.
     * @throws InvalidVmException If the VM has been destroyed in the meantime or if this is the handle of a bootstrap Vm.
     */
    VmTimeInfo getTimeInfo() throws InvalidVmException;

    /**
     * Gets an immutable Vm-State-Snapshot from the managed VM.
     * @return A state snapshot from the managed VM.
     * @throws InvalidVmException If the VM has been destroyed in the meantime or if this is the handle of a bootstrap Vm.
     */
    VmStateInfo getStateInfo() throws InvalidVmException;

    /**
     * Gets an immutable Vm-Debug-Snapshot from the managed VM.
     * @return A debug snapshot from the managed VM.
     * @throws InvalidVmException If the VM has been destroyed in the meantime or if this is the handle of a bootstrap Vm.
     */
    VmDebugInfo getDebugInfo() throws InvalidVmException;

    /**
     * Gets an immutable Vm-Profiling-Information object.
     * @return A profiling information from the managed VM.
     * @throws com.sap.vmc.core.monitor.vm.InvalidVmException If the VM has been destroyed in the meantime or if this is the handle of a bootstrap VM.
     */
    VmProfilingInfo getProfilingInfo() throws InvalidVmException;

    /**
     * Sets the trace flags of the vm.
     * @param traceFlags The trace flags to set
     * @throws InvalidVmException If the VM has been destroyed in the meantime or if this is the handle of a bootstrap VM.
     */
    void setTraceFlags( VmTraceFlagsSet traceFlags ) throws InvalidVmException;

    /**
     * Sets the default debug port range that is used if debugging is enabled via startDebug().
     * @param range The range in which a free port should be searched.
     * @throws InvalidVmException If the VM has been destroyed in the meantime or if this is the handle of a bootstrap VM.
     */
     void setDefaultDebugPortRange( PortRange range ) throws InvalidVmException;

    /**
     * Sets the default profiling port range that is used if profiling is enabled via startProfiling().
     * @param range The range in which a free port should be searched.
     * @throws InvalidVmException If the VM has been destroyed in the meantime or if this is the handle of a bootstrap VM.
     */
     void setDefaultProfilingPortRange( PortRange range ) throws InvalidVmException;

    /** Cancels (soft kill) the VM.
     * @throws InvalidVmException If the VM has been destroyed in the meantime or if this is the handle of a bootstrap Vm.
     */
    void cancel() throws InvalidVmException;

    /**
     * Exits (hard kill) the VM.
     * @throws InvalidVmException If the VM has been destroyed in the meantime or if this is the handle of a bootstrap Vm.
     */
    void exit( int exitCode ) throws InvalidVmException;

    /**
     * Requests a detailed stack dump of the managed VM.
     * @throws InvalidVmException If the VM has been destroyed in the meantime or if this is the handle of a bootstrap Vm.
     *
     */
    void printStackDump() throws InvalidVmException;

    /**
     * Starts an on demand debug session that waits until a formerly defined jdb port is free and then creates a native jdwp port.
     * The start of the debugging session will be asynchronous; i.e. the statement does not wait until a debugger attaches itself but
     * returns immediately.
     * The number of debug sessions is limited (see VmConfig.MaxNrOfDebuggingSessions); the result of this method tells whether
     * the debug session was allowed to start or not.
     * However, the debugger has to be available on request; i.e. the flag <code>DbgDebugger.ExtDebuggerOnDemand</code> must
     * be set in the managed VM.
     * @param suspendPolicy The suspend policy. One of DebugConstants#SUSPEND_NONE or DebugConstants#SUSPEND_ALL.
     * @throws InvalidVmException If the managed Vm is no longer valid.
     */
    void startDebug( int suspendPolicy ) throws InvalidVmException;

    /**
     * Stops a debugging session and kills the debug thread.<br>
     * The stop of the debugging session will be asynchronous; i.e. the statement does not wait until a debugger has
     * detached but returns immediately.
     * @throws InvalidVmException If the managed Vm is no longer valid.
     */
    void stopDebug() throws InvalidVmException ;

    /**
     * Starts an on demand profiling session that waits until a formerly defined profiling port is free and then creates a native profiling port.
     * The start of the profiling session will be asynchronous; i.e. the statement does not wait until a profiler attaches itself but
     * returns immediately.
     * However, the profiler has to be available on request; i.e. the flag <code>DbgDebugger.ExtDebuggerOnDemand</code> must
     * be set in the managed VM.
     * @throws InvalidVmException If the managed Vm is no longer valid.
     */
    public void startProfiling() throws InvalidVmException;

    /**
     * Stops a profiling session.<br>
     * The stop of the profiling session will be asynchronous; i.e. the statement does not wait until a profiler has
     * detached but returns immediately.
     * @throws InvalidVmException If the managed Vm is no longer valid.
     */
    public void stopProfiling() throws InvalidVmException;


    /**
     * Requests a detailed jit info
     *
     * @return The JIT information of the managed VM.
     * @throws InvalidVmException If the VM has been destroyed in the meantime or if this is the handle of a bootstrap Vm.
     */
    public VmJITInfo getJITInfo() throws InvalidVmException;
};
