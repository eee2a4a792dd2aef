package com.sap.vmc.background.exception;

/**
 * The job could not be deleted.
 */
public class JobDeletionFailedException extends BackgroundException {

	/**
	 * Adds nothing to BackgroundException but a type of its own.
	 */
	public JobDeletionFailedException(String messageKey, Object[] args) {
		super(messageKey, args);
	}
}
