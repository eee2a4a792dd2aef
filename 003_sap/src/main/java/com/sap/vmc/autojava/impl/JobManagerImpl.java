package com.sap.vmc.autojava.impl;

import com.sap.vmc.autojava.Job;
import com.sap.vmc.autojava.JobManager;
import com.sap.vmc.autojava.exception.AutoJavaException;
import com.sap.vmc.autojava.impl.store.JobStore;
import com.sap.vmc.autojava.impl.store.JobStoreFactory;

/**
 * Creates jobs and submits them to the job store, from which AutoJavaStarter runs them when
 * they are due.
 */
public class JobManagerImpl implements JobManager {

    /**
     * The single store from JobStoreFactory, so all JobManagerImpl instances see the same jobs.
     */
    private final JobStore jobStore = JobStoreFactory.get();

    public Job createJob(String name) {
        // The job exists only locally until submitJob adds it to the store.
        return new JobImpl(name);
    }

    /**
     * @exception JobAlreadyExistsException if a job of that name was submitted before
     */
    public void submitJob(Job job) throws AutoJavaException {
        jobStore.addJob(job);
    }

    public void deleteJob(Job job) throws AutoJavaException {
        jobStore.deleteJob(job.getName());
    }

    public Job getJob(String name) {
        return jobStore.getJob(name);
    }
}
