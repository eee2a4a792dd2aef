package com.sap.vmc.background.exception;

/**
 * The job could not be submitted.
 */
public class JobSubmitFailedException extends BackgroundException {

	/**
	 * Adds nothing to BackgroundException but a type of its own.
	 */
	public JobSubmitFailedException(String messageKey, Object arg1, Object arg2) {
		super(messageKey, arg1, arg2);
	}
}
