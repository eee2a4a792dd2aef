package com.sap.vmc.monitoring;

/**
 * This interface defines shared constants.
 *
 */
public interface MonitoringConstants {

    /** message class name */
    String MSG_CLASS = "CSM_VMC";

    // ///////////////////////////////////////////////////////////////
    // constants for generating attributes
    // ///////////////////////////////////////////////////////////////

    /**
     * the percent string used for occupation and status values.
     */
    String PERCENT = "%";
    /**
     * the kilobytes string used for memory values.
     */
    String KILOBYTES = "KB";
    /**
     * the megabytes string used for memory values.
     */
    String MEGABYTES = "MB";
    /**
     * "per minute" string used for occupation and status values.
     */
    String PER_MINUTE = "/min";
    /**
     * Miliseconds string used for time measurement.
     */
    String MILLISECONDS = "ms";

    // ///////////////////////////////////////////////////////////////
    // names of shared closures
    // ///////////////////////////////////////////////////////////////
    /** symbolic name of monitoring domain (vendor+componentName+domainName) */
    String DOMAIN_PATH = "/vmc/monitoring";
    /** name of the closure for monitoring data */
    String MONITOR_CONTEXT = "shared";
    /** name of the closure for monitoring data for summary */
    String MONITOR_DATA = "Data";
    /** name of the name for monitoring lock collection */
    String MONITOR_CONTEXT_LOCK_VM_INDEX = "SharedDataLockVMIndex";
    /** name of the monitoring requests data object name. */
    String REQUESTS = "Requests";
    /** name of the closure for controlling the logging output */
    String LOGGING_CONTEXT = "log.verbose";
    /** name of the closure for controlling the job status */
    String JOB_CONTEXT = "job.state";
    /** name of the closure for the time of the last job run */
    String JOB_LAST_RUN = "job.lastRun";

    // ///////////////////////////////////////////////////////////////
    // state and flag constants
    // ///////////////////////////////////////////////////////////////

    /** green state represents normal behaviour */
    char STATE_GREEN = 'G';
    /** yellow state represents a not harmful problem */
    char STATE_YELLOW = 'Y';
    /** red state represents a critical problem */
    char STATE_RED = 'R';
    /** unknown state is used for nodes which does nt generate status out of value */
    char STATE_UNKNOWN = '?';
    /** state string for running state. */
    String STATE_RUNNING = "running";
    /** state string for down state. */
    String STATE_DOWN = "inactive";

    // ///////////////////////////////////////////////////////////////
    // constants for controlling status and value nodes
    // ///////////////////////////////////////////////////////////////

    /** no percent border level for yellow status nodes */
    int WATER_LEVEL_0 = 0;

    /** 50% border level for yellow status nodes */
    int WATER_LEVEL_50 = 50;

    /** 75% border level for yellow status nodes */
    int WATER_LEVEL_75 = 75;

    /** 90% border level for red status nodes */
    int WATER_LEVEL_90 = 90;

    /** base of min time */
    long TIME_BASE_MINUTE = 60000000;
    /** base of sec time */
    long TIME_BASE_SECOND = 1000000;

    /** one megabyte in bytes */
    double MEGA_BYTE_IN_BYTES = 1048576.00;
    /** convert 1 kbyte into bytes (1024 bytes) */
    double KBYTE_IN_BYTES = 1024;
}
