package com.sap.vmc.autojava.exception;

/**
 * A job of that name has already been submitted.
 */
public class JobAlreadyExistsException extends AutoJavaException {

	/**
	 * @param jobName the name of the job (the message names it through arg)
	 */
	public JobAlreadyExistsException(String jobName, String messageKey, Object arg) {
		// jobName is not kept by the exception; only arg reaches the message.
		super(messageKey, arg);
	}
}
