package com.sap.vmc.background.impl;

import com.sap.vmc.background.EventJob;
import com.sap.vmc.background.Job;
import com.sap.vmc.background.JobFactory;
import com.sap.vmc.background.JobType;
import com.sap.vmc.background.TimeJob;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.util.collection.SoftDataHashMap;

import java.util.Map;
import java.util.Properties;

/**
 * The class implements the <code>JobFactory</code> interface.
 * 
 */
public class JobFactoryImpl extends JobFactory {

	/** Location for tracing. */
	private static Location loc = Location
			.getLocation(JobFactoryImpl.class);

	/** The RFC connection properties. */
	private final Properties connectionProps;

	static {
		// The delegate is registered when the class loads, so factories are made through its
		// cache.
		setDelegate(new DelegateImpl());
	}

	/**
	 * The constructor creates a new factory object.
	 * 
	 * @param props
	 *            the RFC connection properties.
	 */
	public JobFactoryImpl(Properties props) {
		if (loc.bePath())
			loc.entering("<init>(Properties)", Args.set(props));

		if (props == null) {
			throw new NullPointerException("The parameter \"props\" is null");
		}

		connectionProps = props;

		if (loc.bePath())
			loc.exiting("<init>(java.lang.Properties)");
	}

	/**
	 * The method creates a job for the specified type.
	 * 
	 * @param type
	 *            the job type. Must not be <code>null</code>.
	 * @param name
	 *            the job name.
	 * @return a job instance for the given type.
	 */
	public Job get(JobType type, String name) {
		if (loc.bePath())
			loc.entering("get(JobType, String)", Args.set(type, name));

		if (type == null) {
			throw new NullPointerException("The parameter \"type\" is null");
		}

		Job job = null;

		// Any type other than TIME_JOB, null excepted, gives an event job.
		if (type.equals(JobType.TIME_JOB)) {
			job = getTimeJob(name);
		} else {
			job = getEventJob(name);
		}

		if (loc.bePath())
			loc.exiting("get(JobType, String)", job);

		return job;
	}

	/**
	 * The method creates a job for the specified name.
	 * 
	 * @param name
	 *            the job name.
	 * @return a <code>EventJob</code> instance for the given name.
	 */
	public EventJob getEventJob(String name) {
		if (loc.bePath())
			loc.entering("getEventJob(String)", Args.set(name));

		if (name == null)
			throw new NullPointerException("The parameter \"name\" is null");

		// Names longer than 32 characters are rejected; the same limit applies in getTimeJob.
		if (name.length() > 32)
			throw new IllegalArgumentException("The job name \"" + name
					+ "\" exceeds the maximum" + "number of allowed characters ("
					+ 32 + ")");

		EventJob job = new EventJobImpl(name, connectionProps);

		if (loc.bePath())
			loc.exiting("getEventJob(String)", job);

		return job;
	}

	/**
	 * The method creates a job for the specified name.
	 * 
	 * @param name
	 *            the job name.
	 * @return a <code>TimeJob</code> instance for the given name.
	 */
	public TimeJob getTimeJob(String name) {
		if (loc.bePath())
			loc.entering("getTimeJob(String)", Args.set(name));

		if (name == null)
			throw new NullPointerException("The parameter \"name\" is null");

		if (name.length() > 32)
			throw new IllegalArgumentException("The job name \"" + name
					+ "\" exceeds the maximum" + "number of allowed characters ("
					+ 32 + ")");

		TimeJob job = new TimeJobImpl(name, connectionProps);

		if (loc.bePath())
			loc.exiting("getTimeJob(String)", job);

		return job;
	}

	/**
	 * The class implements the delegate for creating
	 * <code>JobFactoryImpl</code> instances.
	 */
	private static class DelegateImpl implements JobFactory.Delegate {

		/** Map that caches factory instances. */
		private final Map factories = new SoftDataHashMap();

		/**
		 * The constructor creates a new <code>DelegateImpl</code> object.
		 */
		DelegateImpl() {
		}

		/**
		 * The method gets the <code>JobFactory</code> object for the given
		 * properties, creating and caching it if necessary.
		 * 
		 * @param connectionProps
		 *            the properties used to define the connection to the target
		 *            system. Must not be <code>null</code>.
		 * @return the <code>JobFactory</code> object for the specified
		 *         properties.
		 */
		public synchronized com.sap.vmc.background.JobFactory createFactory(
				Properties connectionProps) {
			final String subloc = "createFactory(Properties)";

			boolean path = loc.bePath();
			if (path)
				loc.entering(subloc, Args.set(connectionProps));

			// Factories are cached per Properties key; synchronized keeps one factory per key.
			JobFactory factory = (JobFactory) factories.get(connectionProps);

			if (factory != null) {
				if (path)
					loc.exiting(subloc, factory);

				return factory;
			}

			// A null key reaches the constructor here, which throws NullPointerException.
			factory = new JobFactoryImpl(connectionProps);
			factories.put(connectionProps, factory);

			if (path)
				loc.exiting(subloc, factory);

			return factory;
		}

	}

}
