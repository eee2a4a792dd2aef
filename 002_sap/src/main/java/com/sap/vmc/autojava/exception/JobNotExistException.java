package com.sap.vmc.autojava.exception;

/**
 * No job of that name has been submitted.
 */
public class JobNotExistException extends AutoJavaException {

	/**
	 * @param jobName the name of the job (the message names it through arg)
	 */
	public JobNotExistException(String jobName, String messageKey, Object arg) {
		// jobName is not kept by the exception; only arg reaches the message.
		super(messageKey, arg);
	}
}
