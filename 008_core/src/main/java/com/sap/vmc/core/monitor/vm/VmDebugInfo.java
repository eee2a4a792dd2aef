package com.sap.vmc.core.monitor.vm;

/**
 * An immutable object containing debug specific attributes of the VM.
 */
public interface VmDebugInfo {
    /**
     * @return Whether an on demand debug session can be started or not.
     */
    public boolean isDebugOnDemandSupported( );
    /**
     * Returns the default debug port Range that is used if an on demanddebug session is requested.
     * @return The default debug port range.
     */
    public PortRange getDefaultDebugPortRange( );
    /**
     * @return The state of the on demand debug facility.
     */
    public int getDebugState( );
    /**
     * @return The already allocated debug base port or 0 if no debug session is in a stop-before-main state.
     */
    public int getDebugPort( );
    /**
     * @return application debugging flag.
     */
    public boolean getApplDebuggingFlag( );
}
