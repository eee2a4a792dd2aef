package com.sap.vmc.background.exception;

/**
 * The job could not be created.
 */
public class JobCreationFailedException extends BackgroundException {

	/**
	 * Adds nothing to BackgroundException but a type of its own.
	 */
	public JobCreationFailedException(String messageKey, Object arg) {
		super(messageKey, arg);
	}
}
