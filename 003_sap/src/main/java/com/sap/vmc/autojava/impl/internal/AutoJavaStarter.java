/*
 * Runs one pass of the job scheduler. start loads jobs from the configuration tree into the job
 * store once, then fetches the jobs due now, runs each job's steps, and reschedules or deletes the
 * job. checkConfigFile builds jobs through the JobManager with applyJobStep and applyJobPeriod,
 * and marks the store so that later passes skip the configuration. execute creates each step class
 * by reflection and runs it with a map shared by all steps of that job. updateJob moves a
 * recurring job's start date forward, or deletes a job that is finished, expired or not recurring.
 */
package com.sap.vmc.autojava.impl.internal;

import com.sap.vmc.autojava.Job;
import com.sap.vmc.autojava.JobManager;
import com.sap.vmc.autojava.JobManagerFactory;
import com.sap.vmc.autojava.JobStep;
import com.sap.vmc.autojava.JobStepInfo;
import com.sap.vmc.autojava.exception.AutoJavaException;
import com.sap.vmc.autojava.exception.ResourceAccessor;
import com.sap.vmc.autojava.impl.store.JobStore;
import com.sap.vmc.autojava.impl.store.JobStoreFactory;
import com.sap.vmc.config.ConfigException;
import com.sap.vmc.config.ConfigManager;
import com.sap.vmc.config.ConfigManagerFactory;
import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.Configuration;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Category;
import com.sap.vmc.logging.Location;
import com.sap.vmc.util.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class AutoJavaStarter {

    /**
     * Subtracted from the next start date in updateJob, so a recurring job becomes due one second
     * before now plus its interval.
     */
    private final static long START_LATENCY_TIME = 1000;  // in milliseconds

    private static Category category;
    private static Location location;
    private static JobManager jobManager = JobManagerFactory.getInstance();
    /**
     * Store shared by every method here: it supplies the due jobs, takes the updates and
     * deletions, and holds the flag that says the configuration was read.
     */
    private final static JobStore jobStore = JobStoreFactory.get();

    private final static String appName = "autojava";
    private final static String logicalName = "config";
    /**
     * Format of the startdate and enddate configuration values: slash-separated year, month and
     * day, then 24-hour time with seconds.
     */
    private final static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Sets up the static logging category and location and gives both the AutoJava resource
     * bundle. start calls this first because every other method logs through these fields.
     */
    public static void init() {
        category = Category.getCategory("/System/Server", "AutoJava");
        location = Location.getLocation(AutoJavaStarter.class);
        category.setResourceBundleName(ResourceAccessor.getResourceBundleName());
        location.setResourceBundleName(ResourceAccessor.getResourceBundleName());
    }


    public static void start(String[] args) {
        init();
        if (location.bePath()) {
            location.entering("start(String[])", Args.set(Utility.toSet(args)));
        }
        // check configuration file
        checkConfigFile();
        // One timestamp is used both to select the due jobs and to test their end dates, so each
        // job is judged against the same instant in both checks.
        Date currentDate = new Date();
        // get all due jobs
        Iterator itJobs = jobStore.getJobs(currentDate);
        // iterate through the set of due jobs
        while (itJobs.hasNext()) {
            Job currentJob = (Job)itJobs.next();
            // check end date of job
            if (checkEndDate(currentJob, currentDate) == false) {
                // don't execute job if end date has already being elapsed
                continue;
            }
            // Only a run for which execute returns true leads to rescheduling or deletion through
            // updateJob; a job whose step class failed to load was already deleted inside execute.
            if (execute(currentJob)) {
                // update the job state if the execution of all job steps has been
                // finished successfully
                updateJob(currentJob);
            }
        }
    }

    /**
     * Returns false and deletes the job when its end date lies strictly before currentDate. A job
     * with no end date, or one ending exactly at currentDate, is kept and may run.
     */
    private static boolean checkEndDate(Job job, Date currentDate) {
        if (job.getEndDate() != null && job.getEndDate().before(currentDate)) {
            // do not start the job anymore once its end date has elapsed
            jobStore.deleteJob(job.getName());
            if (location.beDebug()) {
                location.debugT("start(String[])", "Remove job \"{0}\" due to elapsed end date(current date=\"{1}\", end date=\"{2}\").", Args.set(job.getName(), currentDate, job.getEndDate()));
            }
            return false;
        }
        return true;
    }

    /**
     * Runs the job's steps in stored order. It creates each step with its no-argument constructor
     * and passes the same globalJobData map to every step, so an earlier step can leave values for
     * a later one. The first exception ends the loop, and later steps do not run. The four
     * class-loading and casting failures set successful to false, which deletes the job below.
     */
    private static boolean execute(Job job) {
        Iterator jobStepIt = job.getJobStepInfoIterator();
        // Created fresh for each job, so data never passes from one job to another.
        Map globalJobData = new HashMap();
        JobStepInfo currentInfo = null;
        JobStep step = null;
        boolean successful = true;
        try {
            // start to iterate through the set of steps of the job
            while (jobStepIt.hasNext()) {
                currentInfo = (JobStepInfo)jobStepIt.next();
                // create an instance of the implemenation class of this job current step
                Class implClass = Class.forName(currentInfo.getJobStep());
                // Needs a public no-argument constructor; a missing one surfaces as
                // InstantiationException and an inaccessible one as IllegalAccessException below.
                step = (JobStep)implClass.newInstance();
                // execute the job step
                step.execute(globalJobData, currentInfo.getJobStepProperties());
            }
            // the job has been executed successfully

        } catch (ClassNotFoundException ex){
            category.logThrowable(
                400,
                location,
                (Object) "vmc_autojava_0007",
                Args.set(job.getName(), currentInfo.getJobStep()),
                "The job step implementation class \"{1}\" specified for job \"{0}\" cannot be found.",
                ex
            );
            successful = false;
        } catch (InstantiationException ex){
            category.logThrowable(
                400,
                location,
                (Object) "vmc_autojava_0008",
                Args.set(job.getName(), currentInfo.getJobStep()),
                "The job step implementation class \"{1}\" specified for job \"{0}\" cannot be instantiated.",
                ex
            );
            successful = false;
        } catch (IllegalAccessException ex){
            category.logThrowable(
                400,
                location,
                (Object) "vmc_autojava_0009",
                Args.set(job.getName(), currentInfo.getJobStep()),
                "The job step implementation class \"{1}\" specified for job \"{0}\" cannot be accessed.",
                ex
            );
            successful = false;
        } catch (ClassCastException ex) {
            // thrown when the job step class does not implement the JobStep interface
            category.logThrowable(
                400,
                location,
                (Object) "vmc_autojava_0010",
                Args.set(job.getName(), currentInfo.getJobStep(), JobStep.class.getName()),
                "The job step implementation class \"{1}\" specified for job \"{0}\" does not implement interface \"{2}\".",
                ex
            );
            successful = false;
        } catch (AutoJavaException ex) {
            category.logThrowable(
                400,
                location,
                (Object) "vmc_autojava_0006",
                Args.set(job.getName()),
                "The job \"{0}\" execution has not been completed successfully.",
                ex
            );
        } catch (Exception ex) {
            // any other exception
            category.logThrowable(
                500,
                location,
                (Object) "vmc_autojava_0006",
                Args.set(job.getName()),
                "The job \"{0}\" execution has not been completed successfully.",
                ex
            );
        }
        // Deleting here keeps a job whose step class cannot be loaded or created from being
        // retried on every later pass.
        if(!successful) {
            // remove the job from job store as long as it cannot
            // be instantiated anymore
            jobStore.deleteJob(job.getName());
            if (location.beDebug()) {
                location.debugT("execute(Job)", "Remove the job \"{0}\" due to instantiation errors.", Args.set(job.getName()));
            }
        }
        return successful;
    }

    /**
     * A negative interval marks a one-shot job, which is deleted after its run. Otherwise the next
     * start is now plus the interval minus START_LATENCY_TIME. For recurring = 60000 the job is
     * due again 59000 ms from now, and for recurring = 0 its start lies one second in the past, so
     * the next pass runs it again.
     */
    private static void updateJob(Job job) {
        // get next due time
        long recurring = job.getRecurring();
        if (recurring >= 0) {
            // next start date of job
            Date newStartDate = new Date(System.currentTimeMillis() + recurring - START_LATENCY_TIME);
            // If the next start would fall after the end date, the job could never run again, so
            // it is deleted instead of stored.
            if (job.getEndDate() != null && job.getEndDate().before(newStartDate)) {
                // do not start any job anymore if end date has elapsing (if start date
                // of next execution is after end date) of the job
                jobStore.deleteJob(job.getName());
                if (location.beDebug()) {
                    location.debugT("updateJob(Job)", "Remove the job \"{0}\" because the new start date \"{1}\" is after the end date \"{2}\".", Args.set(job.getName(), newStartDate, job.getEndDate()));
                }
            } else {
                // For a JobImpl this cannot throw, because the check above has already ruled out a
                // start after the end date.
                job.setStartDate(newStartDate);
                try {
                    jobStore.updateJob(job);
                    if (location.beDebug()) {
                        location.debugT("updateJob(Job)", "Set the new start date \"{1}\" for job \"{0}\".", Args.set(job.getName(), newStartDate));
                    }
                } catch (AutoJavaException ex) {
                    category.logThrowable(500, location, (Object) "vmc_auto_java_0011", Args.set(job.getName()), "The start date of job \"{0}\" cannot be updated.", ex);
                    // A failed update removes the job instead of keeping it with its previous
                    // start date.
                    jobStore.deleteJob(job.getName());
                    if (location.beDebug()) {
                        location.debugT("updateJob(Job)", "Removes the job \"{0}\" because to an update failure.", Args.set(job.getName()));
                    }
                }
            }
        } else {
            // remove non-periodical job
            jobStore.deleteJob(job.getName());
            if (location.beDebug()) {
                location.debugT("start(String[])", "Remove non-periodical job \"{0}\".", Args.set(job.getName()));
            }
        }
    }

    /**
     * Reads the configuration for application autojava, logical name config, at most once per job
     * store. The store flag is set only after every job node has been processed. If the
     * configuration is missing or cannot be read, the method returns before setting the flag, so
     * the next pass tries again. Each child of the root is one job, with a name property and step
     * and period children.
     */
    private static void checkConfigFile() {
        boolean isDebug = location.beDebug();
        if (jobStore.getConfigFlag()) {
            // read it only once (if configuration file has already being processed
            // in a previous run)
            if (isDebug) {
                location.logT(100, "Configuration file has already been read");
            }
            return;
        }
        if (isDebug) {
            location.logT(100, "Configuration file has to be read");
        }
        ConfigManager configManager = ConfigManagerFactory.getInstance();
        Configuration config = null;
        try {
            config = configManager.retrieveConfig(appName, logicalName);
            if (config == null) {
                category.log(500, location, (Object) "vmc_autojava_0013", Args.set(appName, logicalName), "The auto java configuration file cannot be found (application name = \"{0}\", logical name = \"{1}\").");
                return;
            }
        } catch (ConfigException ex) {
            category.logThrowable(
                500,
                location,
                (Object) "vmc_autojava_0014",
                Args.set(appName, logicalName),
                "Problem with configuration management when reading the auto java configuration file (application name = \"{0}\", logical name = \"{1}\").",
                ex
            );
            return;
        }
        ConfigNode root = config.getConfigNode();
        ConfigNode jobConfig[] = root.getChildNodes();
        if (isDebug && jobConfig.length == 0) {
            location.logT(100, "No jobs found");
        }
        // Each job is built on its own: a bad job node is logged and skipped without stopping the
        // others.
        for (int i=0; i < jobConfig.length; ++i) {
            String name = jobConfig[i].getProperty("name");
            if (name != null) {
                if (isDebug) {
                    location.logT(100, "Found job \"{0}\"", Args.set(name));
                }
                Job job = jobManager.createJob(name);
                ConfigNode[] childNodes = jobConfig[i].getChildNodes();
                boolean configOk = true;
                // Children are applied in document order. The first step or period that fails
                // stops the loop and the job is not submitted, while unknown child names are only
                // logged and ignored.
                for (int j=0; j < childNodes.length; ++j) {
                    if (childNodes[j].getName().equals("step")) {
                        if (!applyJobStep(job, childNodes[j])) {
                            configOk = false;
                            break;
                        }
                    } else if (childNodes[j].getName().equals("period")) {
                        if (!applyJobPeriod(job, childNodes[j])) {
                            configOk = false;
                            break;
                        }
                    } else {
                        location.logT(
                            400,
                            "The child node \"{1}\" of the parent node \"{0}\" is not valid.",
                            Args.set(jobConfig[i].getName(), childNodes[j].getName())
                        );
                    }
                }
                if (configOk) {
                    try {
                        jobManager.submitJob(job);
                        if (isDebug) {
                            location.logT(100, "Job \"{0}\" has been submitted.", Args.set(name));
                        }
                    } catch (AutoJavaException ex) {
                        // A submit failure is traced and the loop goes on with the next job; the
                        // configuration still counts as read afterwards.
                        location.traceThrowableT(400, "Cannot submit auto java job \"{0}\".", Args.set(name), ex);
                    }
                }
                if (isDebug && !configOk) {
                    location.logT(100, "Job \"{0}\" is not submitted.", Args.set(name));
                }
            } else {
                // Reports the zero-based index of the job node, since it has no name to show.
                location.logT(400, "No job name has been specfied for job number \"{0}\".", Args.set(new Integer(i)));
            }
        }
        // job store specific operation
        jobStore.setConfigFlag(true);
    }

    /**
     * Builds one job step from a step node. The class child gives the implementation class name,
     * and if there are several class children the last one wins. Each property child of parameters
     * that has a key adds that key and value to the step's Properties. Properties stay null when
     * there is no property child. The step is rejected, and false is returned, when no class name
     * was found.
     */
    private static boolean applyJobStep(Job job, ConfigNode root) {
        String clazz = null;
        // arguments/parameters of job step implementation class
        Properties props = null;
        ConfigNode[] configNodes = root.getChildNodes();
        for (int i=0; i < configNodes.length; ++i) {
            if (configNodes[i].getName().equals("class")) {
                clazz = configNodes[i].getString();
            } else if (configNodes[i].getName().equals("parameters")) {
                ConfigNode[] propNodes = configNodes[i].getChildNodes();
                for (int j=0; j < propNodes.length; ++j) {
                    if (propNodes[j].getName().equals("property")) {
                        String key = propNodes[j].getProperty("key");
                        String value = propNodes[j].getProperty("value");
                        // The table is created on the first property node even if its key is
                        // missing, so a parameters block with only keyless entries gives empty
                        // Properties rather than null.
                        if (props == null) {
                            props = new Properties();
                        }
                        if (key != null) {
                            props.put(key, value);
                        }
                    }
                }
            }
        }
        if (clazz == null) {
            location.logT(400, "No class name for job step found (job name = \"{0}\").", Args.set(job.getName()));
            return false;
        }
        job.addJobStep(clazz, props);
        return true;
    }

    /**
     * Reads the startdate, enddate and recurring children, parsing the dates with TIME_FORMAT and
     * the interval as a decimal long in milliseconds. A missing node, or the literal value null,
     * leaves a date null. A missing recurring node leaves -1, which makes the job one-shot. A date
     * that cannot be parsed fails the whole period, and all three values are applied even when
     * absent.
     */
    private static boolean applyJobPeriod(Job job, ConfigNode root) {
        Date startDate = null;
        Date endDate = null;
        long recurring = -1;
        ConfigNode[] childNodes = root.getChildNodes();
        for (int i=0; i < childNodes.length; ++i) {
            String nodeValue = childNodes[i].getString();
            if (childNodes[i].getName().equals("startdate")) {
                try {
                    if (nodeValue != null && !nodeValue.equals("null")) {
                        startDate = new Date(TIME_FORMAT.parse(nodeValue).getTime());
                    }
                } catch (ParseException ex) {
                    location.traceThrowableT(400, "Parse error when reading the start date of job \"{0}\".", Args.set(job.getName()), ex);
                    return false;
                }
            } else if (childNodes[i].getName().equals("enddate")) {
                try {
                    if (nodeValue != null && !nodeValue.equals("null")) {
                        endDate = new Date(TIME_FORMAT.parse(nodeValue).getTime());
                    }
                } catch (ParseException ex) {
                    location.traceThrowableT(400, "Parse error when reading the end date of job \"{0}\".", Args.set(job.getName()), ex);
                    return false;
                }
            } else if (childNodes[i].getName().equals("recurring")) {
                recurring = new Long(nodeValue).longValue();
            }
        }
        // The start is set before the end, so the check in setEndDate compares against the new
        // start; with a JobImpl, an end before the start throws IllegalArgumentException here.
        job.setStartDate(startDate);
        job.setEndDate(endDate);
        job.setRecurring(recurring);
        return true;
    }
}
