package com.sap.vmc.autojava;

import com.sap.vmc.autojava.exception.AutoJavaException;

import java.util.Map;
import java.util.Properties;

/**
 * One step of an AutoJava job. The job runner creates the step by its class
 * name (so it needs a public no-argument constructor) and executes it.
 */
public interface JobStep {

	/**
	 * @param globalJobData data shared by all steps of one run of the job
	 * @param props the properties configured for this step
	 */
	public void execute(Map globalJobData, Properties props) throws AutoJavaException;
}
