package com.sap.vmc.autojava.impl.store;

import com.sap.vmc.autojava.Job;
import com.sap.vmc.autojava.exception.AutoJavaException;

import java.util.Date;
import java.util.Iterator;

/**
 * The job store keeps the submitted jobs of the AutoJava scheduler (cf. SCJobStoreImpl).
 */
public interface JobStore {

	/**
	 * Adds a new job.
	 *
	 * @exception JobAlreadyExistsException if a job with this name exists
	 */
	public void addJob(Job job) throws AutoJavaException;

	/**
	 * Removes the job with the given name, if there is one.
	 */
	public void deleteJob(String name);

	/**
	 * Returns the job stored under the name, or null.
	 */
	public Job getJob(String name);

	/**
	 * Returns the jobs to be run at the given date.
	 */
	public Iterator getJobs(Date date);

	/**
	 * Stores the changed job (its next start date).
	 *
	 * @exception JobNotExistException if no job with its name exists
	 */
	public void updateJob(Job job) throws AutoJavaException;

	/**
	 * Tells whether the jobs of the configuration have been read.
	 */
	public boolean getConfigFlag();

	/**
	 * Set to true once the jobs of the configuration have been read; getConfigFlag reports it.
	 */
	public void setConfigFlag(boolean read);
}
