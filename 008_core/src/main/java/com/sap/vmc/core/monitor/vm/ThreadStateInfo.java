package com.sap.vmc.core.monitor.vm;

import com.sap.vmc.core.monitor.ExtendedStackTraceElement;

/**
 * An immutable object containing additional information of one thread.
 */
public interface ThreadStateInfo {
    /**
     * @return The name of the thread.
     */
    public String getThreadName( );

    /** Returns the state of the current thread. The current threadstate can be:
     * <br>ThreadConstants.RUNNING
     * <br>ThreadConstants.RUNNABLE
     * <br>ThreadConstants.WAITING_FOR_IOWITH_TIMEOUT
     * <br>ThreadConstants.WAITING_FOR_IO_WITHOUT_TIMEOUT
     * <br>ThreadConstants.WAITING_FOR_PROCESS_EXIT_WITH_TIMEOUT
     * <br>ThreadConstants.WAITING_FOR_PROCESS_EXIT_WITHOUT_TIMEOUT
     * <br>ThreadConstants.WAITING_FOR_LOCK
     * <br>ThreadConstants.IN_WAIT_WITH_TIMEOUT
     * <br>ThreadConstants.IN_WAIT_WITHOUT_TIMEOUT
     * <br>ThreadConstants.WAITING_FOR_CONTROL
     * */
    public int getThreadState();

    /** If this thread is suspended, this method returns true,
     *  otherwise it returns false.
     */
    public boolean isSuspended();

    /** Returns the number of dispatches since the start of the current thread.
    */
    public int getScheduleCount();

    /**
     * This returns the extended element type rather than java.lang.StackTraceElement.
     */
    public ExtendedStackTraceElement[] getStackTrace();
}
