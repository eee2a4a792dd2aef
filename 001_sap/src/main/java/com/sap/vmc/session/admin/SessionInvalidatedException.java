package com.sap.vmc.session.admin;

/**
 * Thrown when the data of a session is used after the session or the data
 * area has been invalidated.
 */
public class SessionInvalidatedException extends IllegalStateException {

    /**
     * Unchecked, being an IllegalStateException, so callers need not declare it.
     */
    public SessionInvalidatedException() {
        super("The session has been invalidated");
    }
}
