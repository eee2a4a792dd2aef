/*
 * Integer codes for a VM's lifecycle state and for its type, read from VmStateInfo.getState() and
 * getType().
 */
package com.sap.vmc.core.monitor.vm;

/**
 * This interface defines constants which are returned by ({@link VmStateInfo VmStateInfo.getState()} and
 * {@link VmStateInfo VmStateInfo.getType()}
 */
public interface VmConstants {
    /**
     * Valid states are 0 to 6, so STATE_NR_OF_STATES (7) can size an array indexed by state.
     */
    static final public int STATE_UNKNOWN = 0;

    static final public int STATE_STARTING = 1;

    static final public int STATE_RUNNING = 2;

    static final public int STATE_WAITING = 3;

    static final public int STATE_DETACHED = 4;

    static final public int STATE_STOPPING = 5;

    static final public int STATE_POOLED = 6;

    static final public int STATE_NR_OF_STATES = 7;


    /**
     * Valid types are 0 to 4, counted by TYPE_NR_OF_TYPES; TYPE_UNKNOWN is -1, outside that index
     * range.
     */
    static final public int TYPE_UNKNOWN = -1;

    static final public int TYPE_WEB = 0;

    static final public int TYPE_REM = 1;

    static final public int TYPE_AUTOJAVA = 2;

    static final public int TYPE_TEST = 3;

    static final public int TYPE_TEMPLATE = 4;

    static final public int TYPE_NR_OF_TYPES = 5;
}
