package com.sap.vmc.core.monitor.vm;

/**
 * These are plain int codes from 0 to 9, returned by ThreadStateInfo.getThreadState. Unlike the
 * other constant sets here, there is no NR_OF_STATES bound.
 */
public class ThreadConstants {
    /** Thread state */
    final static public int RUNNING = 0;

    /** Thread state */
    final static public int RUNNABLE = 1;

    /** Thread state */
    final static public int WAITING_FOR_IOWITH_TIMEOUT = 2;

    /** Thread state */
    final static public int WAITING_FOR_IO_WITHOUT_TIMEOUT = 3;

    /** Thread state */
    final static public int WAITING_FOR_PROCESS_EXIT_WITH_TIMEOUT = 4;

    /** Thread state */
    final static public int WAITING_FOR_PROCESS_EXIT_WITHOUT_TIMEOUT = 5;

    /** Thread state */
    final static public int WAITING_FOR_LOCK = 6;

    /** Thread state */
    final static public int IN_WAIT_WITH_TIMEOUT = 7;

    /** Thread state */
    final static public int IN_WAIT_WITHOUT_TIMEOUT = 8;

    /** Thread state */
    final static public int WAITING_FOR_CONTROL = 9;
}
