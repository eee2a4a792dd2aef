package com.sap.vmc.session.event;

/**
 * Told when a session has been deleted.
 */
public interface SessionDeletionListener {

    /**
     * Only the ID is passed, since the session has been deleted.
     */
    public void sessionDeleted(String sessionId);
}
