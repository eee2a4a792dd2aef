package com.sap.vmc.background.exception;

/**
 * A step could not be added to the job.
 */
public class JobStepCreationFailedException extends BackgroundException {

	/**
	 * Adds nothing to BackgroundException but a type of its own.
	 */
	public JobStepCreationFailedException(String messageKey, Object arg1, Object arg2) {
		super(messageKey, arg1, arg2);
	}
}
