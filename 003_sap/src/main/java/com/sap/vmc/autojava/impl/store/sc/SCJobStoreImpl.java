package com.sap.vmc.autojava.impl.store.sc;

import com.sap.vmc.autojava.Job;
import com.sap.vmc.autojava.exception.AutoJavaException;
import com.sap.vmc.autojava.exception.JobAlreadyExistsException;
import com.sap.vmc.autojava.exception.JobNotExistException;
import com.sap.vmc.autojava.impl.store.JobStore;
import com.sap.vmc.core.sharing.CopyOnlySharedClosure;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The SCJobStore implementation stores the configuration data with the shared
 * closures at the RUNNING memory area.
 * 
 */
public class SCJobStoreImpl implements JobStore {

	/** Location for tracing. */
	private static final Location location = Location
			.getLocation(SCJobStoreImpl.class);

	/** Root sharing domain. */
	private static final SharingDomain rootDomain = SharingDomain
			.getSharingDomainByFullName("/vmc/autojava");

	/** Domain for the job configurations. */
	private static final SharingDomain jobDomain = rootDomain
			.getSharingDomain("jobs");

	/** Name of the shared closure holding the set of job names. */
	private static final String jobNamesSC = "JobNames";

	/** Name of the shared lock protecting the JobNames shared closure. */
	private static final String jobNamesLock = "JobNamesLock";

	/** Shared closure holding the configuration flag. */
	private static final MappableSharedClosure configFlagSC = rootDomain
			.getMappableSharedClosure("ConfigFlag");

	/**
	 * The method adds a new job to the job store.
	 * 
	 * @param job
	 *            the job to be added.
	 * 
	 * @exception JobAlreadyExistsException
	 *                if a job with this job name already exists in the job
	 *                store.
	 * @exception AutoJavaException
	 *                if an internal error occurred.
	 */
	@SuppressWarnings("unchecked")
	public void addJob(final Job job) throws AutoJavaException {
		if (job == null)
			throw new NullPointerException(
					"The parameter \"job\" is null");

		// All changes to a job closure and to the JobNames set happen under this one lock, so the
		// two stay consistent across concurrent add and delete calls.
		SharedLock lock = rootDomain.getSharedLock(jobNamesLock);
		try {
			// The job travels through the args array rather than being captured, and is read back
			// from args[0] inside run.
			lock.executeLockedWithException(new SharedLock.RunnableWithException(
					new Object[] { job }) {
				public Object run(Object[] args) throws Exception {
					Job job = (Job) args[0];
					CopyOnlySharedClosure jobClosure = jobDomain
							.getCopyOnlySharedClosure(job.getName());
					// A size of -1 means no closure exists under this name; any other size means
					// the name is taken, so the check and the create below must stay inside the
					// lock.
					if (jobClosure.getSize() != -1)
						throw new JobAlreadyExistsException(job.getName(),
								"vmc_autojava_0004", job.getName());

					try {
						jobClosure.create(job);
					} catch (NotShareableException ex) {
						/* This should never happen. */
						throw new AutoJavaException(
								"vmc_autojava_0005", job, ex);
					}

					// Update the set of available job names.
					CopyOnlySharedClosure jobNamesClosure = rootDomain
							.getCopyOnlySharedClosure(jobNamesSC);
					// The JobNames closure holds a copy, so the set is read, changed and written
					// back as a whole; null means no job was ever added.
					Set jobNames = (Set) jobNamesClosure.copy();
					if (jobNames == null)
						jobNames = new HashSet();

					jobNames.add(job.getName());

					try {
						// Creating the closure again replaces the stored set with the updated
						// copy.
						jobNamesClosure.create(jobNames);
					} catch (NotShareableException ex) {
						// The job closure is removed again so that no job exists whose name is
						// missing from the JobNames set.
						jobClosure.delete();

						/* This should never happen. */
						location.traceThrowableT(500,
								"Shared closure \"{1}\" of domain \"{0}\" "
										+ "is not shareable",
								Args.set(rootDomain.getFullName(), jobNames),
								ex);
					}

					return null;
				}
			});
		} catch (AutoJavaException ex) {
			// AutoJavaException, including JobAlreadyExistsException, is passed to the caller
			// unchanged; other checked exceptions only reach the trace below.
			throw ex;
		} catch (Exception ex) {
			// Checked exceptions other than AutoJavaException are only traced.
			location.traceThrowableT(500,
					"Unexpected exception during executing a shared lock area",
					ex);
		}
	}

	/**
	 * The method removes the job with the given name from the job store. If no
	 * job with the given name exists, or the job was already removed, nothing
	 * is done and no exception is thrown.
	 * 
	 * @param name
	 *            the name of the job to be removed. Must not be
	 *            <code>null</code>.
	 */
	@SuppressWarnings("unchecked")
	public void deleteJob(final String name) {
		if (name == null)
			throw new NullPointerException("The parameter \"name\" is null");

		SharedLock lock = rootDomain.getSharedLock(jobNamesLock);
		try {
			lock.executeLockedWithException(new SharedLock.RunnableWithException(
					new Object[] { name }) {
				public Object run(Object[] args) throws Exception {
					String name = (String) args[0];

					CopyOnlySharedClosure jobClosure = jobDomain
							.getCopyOnlySharedClosure(name);
					// The job closure is deleted before the names set is read, so a name already
					// missing from the set still has its job removed.
					jobClosure.delete();

					// Update the set of available job names.
					CopyOnlySharedClosure jobNamesClosure = rootDomain
							.getCopyOnlySharedClosure(jobNamesSC);
					Set jobNames = (Set) jobNamesClosure.copy();
					if (jobNames == null) {
						/*
						 * No job names set exists. Hence, the job name to be
						 * deleted does not exist either.
						 */
						return null;
					}

					// The set is written back only when the name was in it, which avoids a
					// needless rewrite for unknown names.
					boolean removed = jobNames.remove(name);
					if (removed) {
						try {
							jobNamesClosure.create(jobNames);
						} catch (NotShareableException ex) {
							/* This should never happen. */
							location.traceThrowableT(500,
									"Shared closure \"{1}\" of domain \"{0}\" "
											+ "is not shareable", Args.set(
											rootDomain.getFullName(), jobNames),
									ex);
						}

					}

					return null;
				}
			});
		} catch (Exception ex) {
			// Checked exceptions thrown inside the locked area are only traced.
			location.traceThrowableT(500,
					"Unexpected exception during executing a shared lock area",
					ex);
		}
	}

	/**
	 * The method checks whether a job with the given name is stored in the job
	 * store or not.
	 * 
	 * @param name
	 *            the name of the job. Must not be <code>null</code>.
	 * @return <code>true</code> if a job with this job name exists,
	 *         <code>false</code> otherwise.
	 */
	public boolean existsJob(String name) {
		if (name == null) {
			throw new NullPointerException("The parameter \"name\" null");
		}

		CopyOnlySharedClosure jobClosure = jobDomain
				.getCopyOnlySharedClosure(name);
		// Same rule as in addJob: a size of -1 marks a closure that does not exist.
		return jobClosure.getSize() != -1;
	}

	/**
	 * The method gets the job stored under the specified name in the job store.
	 * If there is no such job stored in the job store, the method returns
	 * <code>null</code>.
	 * 
	 * @param name
	 *            the job name. Must not be <code>null</code>.
	 * @return the job stored under the given name in the job store, or
	 *         <code>null</code> if there is no such job.
	 */
	public Job getJob(String name) {
		if (name == null)
			throw new NullPointerException("The parameter \"name\" is null");

		CopyOnlySharedClosure jobClosure = jobDomain
				.getCopyOnlySharedClosure(name);
		// The copy is null when no job is stored under this name.
		return (Job) jobClosure.copy();
	}

	/**
	 * The method gets the iterator over jobs that will start their execution
	 * prior to the given date. This semantic is implemented by returning the
	 * iterator over jobs for which one of the following conditions is <b>true
	 * </b>:
	 * <ul>
	 * <li>no start date is set
	 * <li>start date &lt; date
	 * </ul>
	 * If the set of jobs for which the above condition is satisfied is empty,
	 * an empty iterator is returned.
	 * 
	 * @param date
	 *            the date and time the jobs will start their execution latest.
	 *            Must not be <code>null</code>.
	 * @return an iterator over jobs. Elements are of type <code>Job</code>.
	 */
	public Iterator getJobs(Date date) {
		if (date == null)
			throw new NullPointerException("The parameter \"date\" is null");

		List jobList = new LinkedList();
		Iterator iter = getJobs();
		while (iter.hasNext()) {
			Job job = (Job) iter.next();
			// A job is kept only when it has no start date or starts strictly before the given
			// date; a start date equal to date is skipped.
			if (job.getStartDate() != null && !job.getStartDate().before(date))
				continue;

			jobList.add(job);
		}

		return jobList.iterator();
	}

	/**
	 * The method gets an iterator over the job names of the jobs stored in the
	 * job store. If no jobs are stored, the method returns an empty iterator.
	 * 
	 * @return an iterator over the job names stored in the job store. Elements
	 *         are of type <code>String</code>.
	 */
	@SuppressWarnings("unchecked")
	public Iterator getJobNames() {
		CopyOnlySharedClosure jobNamesClosure = rootDomain
				.getCopyOnlySharedClosure(jobNamesSC);
		// Null means the JobNames closure was never created, so an empty iterator is returned.
		Set jobNames = (Set) jobNamesClosure.copy();
		if (jobNames == null)
			return new HashSet().iterator();

		return jobNames.iterator();
	}

	/**
	 * The method gets an iterator over the jobs stored in the job store. If no
	 * jobs are stored, the method returns an empty iterator.
	 * 
	 * @return an iterator over the jobs stored in the job store. Elements are
	 *         of type <code>Job</code>.
	 */
	public Iterator getJobs() {
		List retValue = new LinkedList();

		Iterator itJobs = getJobNames();
		while (itJobs.hasNext()) {
			String jobName = (String) itJobs.next();
			CopyOnlySharedClosure jobClosure = jobDomain
					.getCopyOnlySharedClosure(jobName);
			Job job = (Job) jobClosure.copy();
			// A name may be listed whose job closure no longer holds a job; such names are
			// skipped.
			if (job != null)
				retValue.add(job);
		}

		return retValue.iterator();
	}

	/**
	 * The method updates the job.
	 * 
	 * @param job
	 *            the job to be updated.
	 * 
	 * @exception JobNotExistException
	 *                if a job with the given job name is not available.
	 * @exception AutoJavaException
	 *                if an internal error occurred.
	 */
	public void updateJob(Job job) throws AutoJavaException {
		if (job == null)
			throw new NullPointerException("The parameter \"job\" is null");

		// The check runs outside the shared lock, so a job deleted between this check and the
		// create below would be stored again.
		if (!existsJob(job.getName())) {
			throw new JobNotExistException(job.getName(),
					"vmc_autojava_0012", job.getName());
		}

		CopyOnlySharedClosure jobClosure = jobDomain
				.getCopyOnlySharedClosure(job.getName());
		try {
			// Creating the closure again overwrites the stored job under the same name.
			jobClosure.create(job);
		} catch (NotShareableException ex) {
			/* This should never happen. */
			throw new AutoJavaException("vmc_autojava_0005", job,
					ex);
		}
	}

	/**
	 * The method gets the value of the configuration flag.
	 * 
	 * @return the value of the configuration flag.
	 */
	public boolean getConfigFlag() {
		// A mapping that is no longer current, for example after setConfigFlag created a new
		// closure, is released before mapping again.
		if (!configFlagSC.isCurrent())
			configFlagSC.unpin();

		Boolean configFlag = (Boolean) configFlagSC.map();
		// Without a stored value the flag reads as false.
		return configFlag == null ? false : configFlag.booleanValue();
	}

	/**
	 * The method sets the value of the configuration flag.
	 * 
	 * @param read
	 *            the new value of the configuration flag.
	 */
	public void setConfigFlag(boolean read) {
		// Note: Creating the shared closure invalidates all other mappers
		// associated with this shared closure.
		try {
			// Creating the closure makes mappings held by other readers stale; getConfigFlag
			// checks isCurrent for this.
			configFlagSC.create(new Boolean(read));
		} catch (NotShareableException ex) {
			location.traceThrowableT(500,
					"Configuration flag shared closure is not shareable.", ex);
		}
	}

}
