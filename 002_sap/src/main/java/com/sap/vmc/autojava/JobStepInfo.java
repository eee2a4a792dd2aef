package com.sap.vmc.autojava;

import java.util.Properties;

/**
 * A step of an AutoJava job as the job keeps it: the class name of the
 * {@link JobStep} and its properties.
 */
public interface JobStepInfo {

	/**
	 * The class name of the step, not an instance of it.
	 */
	public String getJobStep();

	public Properties getJobStepProperties();
}
