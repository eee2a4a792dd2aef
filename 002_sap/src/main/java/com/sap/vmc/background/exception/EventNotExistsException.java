package com.sap.vmc.background.exception;

/**
 * The event to raise is not defined.
 */
public class EventNotExistsException extends BackgroundException {

	/**
	 * Hands the key and both arguments on to BackgroundException unchanged.
	 */
	public EventNotExistsException(String messageKey, Object arg1, Object arg2) {
		super(messageKey, arg1, arg2);
	}
}
