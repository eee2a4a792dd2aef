/*
 * Marks a Message as an abort message. Every constructor forwards unchanged to the matching
 * Message constructor, so validation, argument defaults and localization all come from Message;
 * only getType differs.
 */
package com.sap.vmc.internationalization;

import java.util.Map;

public class AbortMessage extends com.sap.vmc.internationalization.Message {

	public AbortMessage(String defaultMsg, String msgClass, int msgNr) {
		super(defaultMsg, msgClass, msgNr);
	}

	/**
	 * If args is null, Message keeps an empty argument array and fetches the localized text
	 * without arguments.
	 */
	public AbortMessage(String defaultMsg, String msgClass, int msgNr,
			Object[] args) {
		super(defaultMsg, msgClass, msgNr, args);
	}

	public AbortMessage(String defaultMsg, String msgClass, int msgNr, Map strArgs) {
		super(defaultMsg, msgClass, msgNr, strArgs);
	}

	public AbortMessage(String defaultMsg, String msgClass, int msgNr,
			Object[] args, Map strArgs) {
		super(defaultMsg, msgClass, msgNr, args, strArgs);
	}

	public AbortMessage(String msgClass, int msgNr) {
		super(msgClass, msgNr);
	}

	public AbortMessage(String msgClass, int msgNr, Map strArgs) {
		super(msgClass, msgNr, strArgs);
	}

	public AbortMessage(String msgClass, int msgNr, Object[] args) {
		super(msgClass, msgNr, args);
	}

	public AbortMessage(String msgClass, int msgNr, Object[] args, Map strArgs) {
		super(msgClass, msgNr, args, strArgs);
	}

	/**
	 * Return the type of the message.
	 * 
	 * @return <code>int</code>AbortMessage type
	 */
	public int getType() {
		// Yields 2, which lets callers tell abort messages apart from the other Message subtypes.
		return com.sap.vmc.internationalization.Message.ABORT_MESSAGE;
	}
}
