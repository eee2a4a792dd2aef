/*
 * Tags a Message with the success type. Every constructor forwards to the Message constructor with
 * the same signature, so a null msgClass still fails there with NullPointerException.
 */
package com.sap.vmc.internationalization;

import java.util.Map;

public class SuccessMessage extends Message {

	public SuccessMessage(String defaultMsg, String msgClass, int msgNr) {
		super(defaultMsg, msgClass, msgNr);
	}

	public SuccessMessage(String defaultMsg, String msgClass, int msgNr,
			Object[] args) {
		super(defaultMsg, msgClass, msgNr, args);
	}

	public SuccessMessage(String defaultMsg, String msgClass, int msgNr,
			Map strArgs) {
		super(defaultMsg, msgClass, msgNr, strArgs);
	}

	public SuccessMessage(String defaultMsg, String msgClass, int msgNr,
			Object[] args, Map strArgs) {
		super(defaultMsg, msgClass, msgNr, args, strArgs);
	}

	public SuccessMessage(String msgClass, int msgNr) {
		super(msgClass, msgNr);
	}

	public SuccessMessage(String msgClass, int msgNr, Map strArgs) {
		super(msgClass, msgNr, strArgs);
	}

	/**
	 * Non-null args switch lookups to resource.getMessage(msgNr, strArgs, args), with strArgs an
	 * empty map here.
	 */
	public SuccessMessage(String msgClass, int msgNr, Object[] args) {
		super(msgClass, msgNr, args);
	}

	public SuccessMessage(String msgClass, int msgNr, Object[] args, Map strArgs) {
		super(msgClass, msgNr, args, strArgs);
	}

	/**
	 * Return the type of the message.
	 * 
	 * @return <code>int</code> SuccessMessage type
	 */
	public int getType() {
		// Yields 6, the highest of the Message type constants, which run from DEFAULT_MESSAGE at 0
		// to SUCCESS_MESSAGE at 6.
		return Message.SUCCESS_MESSAGE;
	}
}
