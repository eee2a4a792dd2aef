package com.sap.vmc.core.monitor.vm;

/**
 * An immutable object containing attributes necessary for visual
 * representation of the VM.
 */
public interface VmStateInfo {
    /**
     * @return The VM-index allocated by the monitoring system.
     */
    public int getVmIndex( );
    /**
     * @return The detailed state of the VM.
     */
    public int getState( );
    /**
     * @return The vm type as determined by interpreting the trace flags.
     */
    public int getType( );
    /**
     * @return The vm trace flags (contains client/user/sessionid/pid).
     */
    public VmTraceFlagsSet getTraceFlags( );
    /**
     * @return The initial program name.
     */
    public String getProgramName( );
    /**
     * @return The pid of the VM (might be 0).
     */
    public int getPid( );
}
