package com.sap.vmc.monitoring;

import com.sap.vmc.autojava.JobStep;
import com.sap.vmc.autojava.exception.AutoJavaException;
import com.sap.vmc.core.internal.sharing.mutable.MutableBoolean;
import com.sap.vmc.core.internal.sharing.mutable.MutableLong;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.monitoring.tree.SystemMonitor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

/**
 * This job step reports the current values of all monitors of the monitoring
 * tree each time it is executed.
 *
 */
public class MonitorDataSupplier implements JobStep {
    /** last run is unknown */
    private static final long LAST_RUN_UNKNOWN = -1L;

    /** location for tracing */
    private static String location = "MonitorDataSupplier";

    /** format for printing time stamps */
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z");

    /** factory for monitoring tree */
    private MonitorTreeFactory mteFactory = null;

    /** running state of the monitor job */
    private MutableBoolean jobRunning = null;
    /** time of last data collection */
    private MutableLong lastRun = null;

    /**
     * Creates a new DataSupplier job.
     *
     * <p>
     * For synchronization, the shared closures for controlling the status of
     * this job are mapped, or created if they do not exist yet.
     * </p>
     *
     * @throws NotShareableException
     *             if an not shareable exception occurs (runtime error)
     * @throws VMCMonitorException
     *             if a monitoring exception occurs.
     */
    public MonitorDataSupplier() throws VMCMonitorException, NotShareableException {
        // Getting the factory connects to the monitoring service on first use, so constructing
        // this job step can fail with a connection error.
        mteFactory = MonitorTreeFactory.getInstance();
        MappableSharedClosure stateClosure = SharingDomain.getSharingDomainByFullName(
                MonitoringConstants.DOMAIN_PATH).getMappableSharedClosure(MonitoringConstants.JOB_CONTEXT);
        // The run flag lives in a shared closure, so all users of the domain see one state. It is
        // created as true only when no closure exists yet, and an existing value is never reset
        // here.
        jobRunning = (MutableBoolean) stateClosure.map();
        if (jobRunning == null) {
            // create the mutable boolean closure
            stateClosure.create(new MutableBoolean(true));
            jobRunning = (MutableBoolean) stateClosure.map();
        }

        MappableSharedClosure lastRunClosure = SharingDomain.getSharingDomainByFullName(
                MonitoringConstants.DOMAIN_PATH)
                .getMappableSharedClosure(MonitoringConstants.JOB_LAST_RUN);
        lastRun = (MutableLong) lastRunClosure.map();
        if (lastRun == null) {
            // -1 marks that no run has been recorded yet; getLastRunTime prints "unknown" for any
            // negative stored value.
            lastRunClosure.create(new MutableLong(LAST_RUN_UNKNOWN));
            lastRun = (MutableLong) lastRunClosure.map();
        }

    }

    /**
     * @see com.sap.vmc.autojava.JobStep#execute(java.util.Map, Properties)
     * @param globalJobData
     *            Map of objects to be stored periodically
     * @throws AutoJavaException
     *             if any error occurs during the job's execution
     */
    public void execute(Map globalJobData, Properties props) throws AutoJavaException {
        try {
            // When the shared flag is false, the run only logs that monitoring is stopped and
            // reports nothing.
            if (jobRunning.get() == true) {
                String lastRunTime;
                if (LogManager.beDebug(location)) {
                    lastRunTime = getLastRunTime(lastRun.get());
                    LogManager.debug("MonitorDataSupplier: Data reporting cycle starts. Last reported Time is: "
                            + lastRunTime, location);
                }

                // The new time is stored before reporting starts, so a failed report still counts
                // as the last run.
                long lastRunStamp = System.currentTimeMillis();
                // store time of the current run
                lastRun.set(lastRunStamp);
                // start the data reporting cycle
                reportMonitorData();
                if (LogManager.beDebug(location)) {
                    lastRunTime = getLastRunTime(lastRunStamp);
                    LogManager.debug("MonitorDataSupplier: Data reporting cycle is completed. Time: " + lastRunTime,
                            location);
                }
            } else {
                LogManager.debug("MonitorDataSupplier: VMC Monitoring is stopped.", location);
            }
        } catch (VMCMonitorException e) {
            // Monitoring exceptions are wrapped because the JobStep contract declares only
            // AutoJavaException.
            throw new AutoJavaException(e);
        }
    }

    /**
     * Iterates over all existing monitors and reports their current values.
     *
     * @throws VMCMonitorException
     *             if a monitoring error occurs
     */
    private void reportMonitorData() throws VMCMonitorException {
        SystemMonitor[] monitors = mteFactory.getMonitors(); // get existing
        // monitors

        // loop over all monitors and report their values
        for (int i = 0; i < monitors.length; i++) {
            // A failure in one monitor stops the loop, so the monitors after it are not reported
            // in that cycle.
            monitors[i].reportValues();
        }
    }

    /**
     * General purpose for formating a time stamp into a string for trace.
     *
     * @param stamp
     *            time to format
     * @return string representation of given time
     */
    private String getLastRunTime(long stamp) {
        String lastRunTime;
        // Only the shared stored value is checked, not the argument. Once a run has been stored,
        // the passed stamp is always formatted, including the stamp of the current run.
        if (lastRun.get() < 0) {
            lastRunTime = "unknown";
        } else {
            // SimpleDateFormat is not thread-safe, and this formatter is a static shared by all
            // instances.
            lastRunTime = formatter.format(new Date(stamp));
        }
        return lastRunTime;
    }
}
