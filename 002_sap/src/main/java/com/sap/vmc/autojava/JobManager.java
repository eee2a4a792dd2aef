package com.sap.vmc.autojava;

import com.sap.vmc.autojava.exception.AutoJavaException;

/**
 * Creates, submits, finds and deletes the AutoJava jobs.
 */
public interface JobManager {

	/**
	 * Only creates the job; getJob finds it only after submitJob.
	 */
	public Job createJob(String name);

	/**
	 * A job of a name already submitted is refused.
	 */
	public void submitJob(Job job) throws AutoJavaException;

	/**
	 * @return the submitted job of that name, or null
	 */
	public Job getJob(String name);

	public void deleteJob(Job job) throws AutoJavaException;
}
