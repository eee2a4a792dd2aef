package com.sap.vmc.autojava;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * An AutoJava job: named steps that run at a start date and, if recurring,
 * again every given number of milliseconds until an end date.
 */
public interface Job {

	public String getName();

	/**
	 * Adds a step by its class, which needs a public no-argument constructor.
	 */
	public void addJobStep(Class clazz);

	public void addJobStep(String className, Properties props);

	/**
	 * @return the {@link JobStepInfo}s of the steps, in the order added
	 */
	public Iterator getJobStepInfoIterator();

	public List getJobStepInfo();

	public Date getStartDate();

	public void setStartDate(Date startDate);

	public Date getEndDate();

	public void setEndDate(Date endDate);

	/**
	 * @return the recurring interval in milliseconds, or 0
	 */
	public long getRecurring();

	/**
	 * Interval in milliseconds; 0 leaves the job to run only once, at its start date.
	 */
	public void setRecurring(long recurring);

	public JobPeriod getJobPeriod();
}
