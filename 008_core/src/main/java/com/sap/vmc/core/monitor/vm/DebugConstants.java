package com.sap.vmc.core.monitor.vm;

/**
 * This interface defines constants which are returned by
 * ({@link VmDebugInfo VmDebugInfo.getDebugState()}.
 */
public interface DebugConstants
{
    /** {@link Vm#startDebug(int)}*/
    static final public int SUSPEND_NONE = 0;

    /** {@link Vm#startDebug(int)}*/
    static final public int SUSPEND_ALL = 1;

    /** {@link Vm#startDebug(int)}*/
    static final public int SUSPEND_NR_OF_POLICIES = 2;


    /** {@link VmDebugInfo#getDebugState()}*/
    static final public int STATE_UNKNOWN = 0;

     /** {@link VmDebugInfo#getDebugState()}*/
    static final public int STATE_NOT_ACTIVE = 1;

     /** {@link VmDebugInfo#getDebugState()}*/
    static final public int STATE_REQUESTED = 2;

     /** {@link VmDebugInfo#getDebugState()}*/
    static final public int STATE_STARTING = 3;

     /** {@link VmDebugInfo#getDebugState()}*/
    static final public int STATE_WAIT_FOR_DEBUGGER = 4;

     /** {@link VmDebugInfo#getDebugState()}*/
    static final public int STATE_DEBUGGER_ATTACHED = 5;

     /** {@link VmDebugInfo#getDebugState()}*/
    static final public int STATE_STOPPING = 6;

     /** {@link VmDebugInfo#getDebugState()}*/
    static final public int STATE_NR_OF_STATES = 7;
}
