package com.sap.vmc.autojava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sap.vmc.background.JobFactory;
import com.sap.vmc.background.JobStepInfo;
import com.sap.vmc.background.TimeJob;

import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/**
 * The job facade of the background processing: JobFactory hands out the
 * implementation its library registers.
 */
public class JobFacadesTest {

    public static class Step implements JobStep {
        public void execute(Map globalJobData, Properties props) {
        }
    }

    @Test
    public void backgroundJobCollectsItsSteps() {
        TimeJob job = JobFactory.createFactory(new Properties()).getTimeJob("JOB1");
        job.addJobStep(Step.class);
        assertEquals("JOB1", job.getName());
        assertEquals(Step.class.getName(), ((JobStepInfo) job.getIterator().next()).getClassName());
        try {
            JobFactory.createFactory(null);
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
