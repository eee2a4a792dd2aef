package com.sap.vmc.application.admin.impl;

import com.sap.vmc.autojava.Job;
import com.sap.vmc.autojava.JobManager;
import com.sap.vmc.autojava.JobManagerFactory;
import com.sap.vmc.autojava.JobStep;
import com.sap.vmc.autojava.exception.AutoJavaException;
import com.sap.vmc.classload.admin.DB;
import com.sap.vmc.classload.admin.DBFactory;
import com.sap.vmc.logging.Location;

import java.util.Date;
import java.util.Map;
import java.util.Properties;

/**
 * Waits 1 hour and then compacts the repositories, passing a point in time
 * 14 days in the past to the compaction.
 */
public class CompactionJob {

    private static Location msLoc = Location.getLocation(CompactionJob.class);
    private static final long _1_HOUR = 60L * 60L * 1000L;
    private static final long _14_DAYS = 14L * 24L * _1_HOUR;

    /**
     * Spawns the Compaction job by using the JobManager.
     */
    public static class Schedule implements JobStep {

        /**
         * Execute the jobstep causing the Compact job to get scheduled
         */
        public void execute(Map globalJobData, Properties prop)
                             throws AutoJavaException {
            msLoc.debugT(">> Application.CompactionJob$Schedule");
            JobManager manager = JobManagerFactory.getInstance();
            // The scheduling step submits the compaction job, which then starts one hour later.
            Job job = manager.createJob("Application.CompactionJob$Compact");
            job.addJobStep(Compact.class);
            // start one hour from now
            job.setStartDate(new Date(System.currentTimeMillis() + _1_HOUR));
            manager.submitJob(job);
            msLoc.debugT("<< Application.CompactionJob$Schedule");
        }
    }

    /**
     * Being called by running the scheduled  compaction job
     */
    public static class Compact implements JobStep {

        /**
         * Execute the repository compaction.
         */
        public void execute(Map globalJobData, Properties prop)
                             throws AutoJavaException {
            msLoc.debugT(">> Application.CompactionJob$Compact");
            try {
                DB db = DBFactory.getDB(null);
                // Passes the current time minus 14 days to the compaction.
                db.compact(System.currentTimeMillis() - _14_DAYS);
            } catch (Exception exc) {
                throw new AutoJavaException(exc);
            }
            msLoc.debugT("<< Application.CompactionJob$Compact");
        }
    }
}
