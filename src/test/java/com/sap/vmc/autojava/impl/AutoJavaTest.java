/*
 * Tests the AutoJava job flow: a job is created through the JobManager, given CountingStep steps,
 * submitted, and then run by calling AutoJavaStarter.start, with the static counter showing how
 * often its steps ran. The jobs live in a store shared across tests, so each test uses its own job
 * names and checks what is left in the store after a run. The last test checks that the JobStore's
 * config flag follows a closure created under "ConfigFlag" in the "/vmc/autojava" sharing domain.
 */
package com.sap.vmc.autojava.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.vmc.autojava.Job;
import com.sap.vmc.autojava.JobManager;
import com.sap.vmc.autojava.JobManagerFactory;
import com.sap.vmc.autojava.JobStep;
import com.sap.vmc.autojava.exception.AutoJavaException;
import com.sap.vmc.autojava.impl.internal.AutoJavaStarter;
import com.sap.vmc.autojava.impl.store.JobStore;
import com.sap.vmc.autojava.impl.store.JobStoreFactory;
import com.sap.vmc.core.CvmVariantTest;
import com.sap.vmc.core.sharing.SharingDomain;

import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The "AutoJava" library: jobs submitted through the JobManager, run by the AutoJava run the
 * kernel starts (AutoJavaStarter.start), step classes named by class.
 */
public class AutoJavaTest {

    /** A job step that counts its runs, with the property "add". */
    public static class CountingStep implements JobStep {
        /**
         * Shared by every run in the JVM and never reset, so the tests record a before value and
         * compare against it instead of expecting absolute counts.
         */
        static int runs;

        public void execute(Map globalJobData, Properties props) {
            // A step without the "add" property would make parseInt throw NumberFormatException,
            // since getProperty then returns null.
            runs += Integer.parseInt(props.getProperty("add"));
        }
    }

    private final JobManager manager = JobManagerFactory.getInstance();

    @Test
    public void aDueJobRunsItsStepsAndIsRescheduledByItsPeriod() throws Exception {
        Properties props = new Properties();
        props.setProperty("add", "2");
        Job job = manager.createJob("AutoJavaTest.periodic");
        job.addJobStep(CountingStep.class.getName(), props);
        job.setRecurring(3600000);
        manager.submitJob(job);
        int before = CountingStep.runs;

        AutoJavaStarter.start(new String[0]);
        // The step is configured with add=2 and runs once, so the counter rises by exactly 2.
        assertEquals(before + 2, CountingStep.runs);
        Job rescheduled = manager.getJob("AutoJavaTest.periodic");
        // The period is 3600000 ms (one hour), so the next start must lie beyond now plus 3000000
        // ms (50 minutes), which leaves ten minutes of slack for the run itself.
        assertTrue(rescheduled.getStartDate().after(new Date(System.currentTimeMillis() + 3000000)));

        AutoJavaStarter.start(new String[0]);
        // The rescheduled start is about an hour away, so the second start finds nothing due and
        // the counter keeps its value.
        assertEquals("not due again", before + 2, CountingStep.runs);
        // A recurring job stays in the store after its run, as getJob shows, so it is deleted
        // here.
        manager.deleteJob(rescheduled);
    }

    @Test
    public void aJobRunOnceOrWithAStepClassMissingLeavesTheStore() throws Exception {
        Properties props = new Properties();
        props.setProperty("add", "1");
        Job once = manager.createJob("AutoJavaTest.once");
        once.addJobStep(CountingStep.class.getName(), props);
        manager.submitJob(once);
        try {
            // Submitting the same job a second time must throw AutoJavaException.
            manager.submitJob(once);
            fail("a job is submitted once");
        } catch (AutoJavaException expected) {
        }
        Job broken = manager.createJob("AutoJavaTest.broken");
        // The step names a class the test expects not to exist, yet the submit still succeeds and
        // the job is stored.
        broken.addJobStep("com.sap.vmc.autojava.impl.NoSuchStep", new Properties());
        manager.submitJob(broken);
        assertNotNull(manager.getJob("AutoJavaTest.broken"));

        AutoJavaStarter.start(new String[0]);
        // After a run the store holds neither the job without a period nor the job whose step
        // class could not be found.
        assertNull(manager.getJob("AutoJavaTest.once"));
        assertNull(manager.getJob("AutoJavaTest.broken"));
    }

    @Test
    public void theConfigFlagAnotherVmSetIsReadOnTheVmStandIns() throws Exception {
        CvmVariantTest.runOnCvm(ConfigFlag.class);
    }

    public static class ConfigFlag implements Callable<Object> {
        public Object call() throws Exception {
            JobStore store = JobStoreFactory.get();
            // The flag reads false until the closure below is created.
            assertFalse(store.getConfigFlag());
            // another VM sets the flag through a closure handle of its own
            SharingDomain.getSharingDomainByFullName("/vmc/autojava").getMappableSharedClosure("ConfigFlag")
                .create(Boolean.TRUE);
            // The store must read the flag through the sharing domain, so a closure created by
            // another handle shows up without the store itself being told.
            assertTrue(store.getConfigFlag());
            return null;
        }
    }
}
