package com.sap.vmc.autojava;

import com.sap.vmc.service.core.ServiceManager;

/**
 * This is the factory for JobManager.
 * An instance is acquired by calling {@link JobManagerFactory#getInstance()}.
 */
public abstract class JobManagerFactory {
	/** Stores the singleton instance of this class. */
	private static JobManager msInstance = null;

	/**
	 * This returns a singleton instance of {@link JobManager} without exposing its type.
	 *
	 * @return Instance. Note, this may be <code>null</code> if something went wrong.
	 */
	public static JobManager getInstance() {
		// check if we have an instance already
		if (msInstance == null) {
			// if not, let the ServiceManager initialize the serviceframe
			ServiceManager.loadLibrary("AutoJava");
		}

		// Still null if loading the library did not call setInstance, so callers must check the
		// result.
		return msInstance;
	}

	/**
	 * This sets the instance to be returned when using {@link JobManagerFactory#getInstance()}.
	 * Can only be used once to avoid illegal instances.
	 *
	 * @param  instance  the instance to be used
	 * @throws IllegalStateException
	 *            if a instance has already beene assigned
	 */
	protected static void setInstance (final JobManager instance) {
		// First assignment wins; a second call fails even when it passes the same instance.
		if (msInstance != null) {
			throw new IllegalStateException();
		}

		// Passing null leaves the field unset, so a later call may still assign it.
		msInstance = instance;
	}
}
