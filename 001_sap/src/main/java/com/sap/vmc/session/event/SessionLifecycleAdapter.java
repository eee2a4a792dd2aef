package com.sap.vmc.session.event;

import com.sap.vmc.session.admin.Session;

/**
 * Listener of the life of the sessions, registered with the session
 * manager; each method does nothing until a subclass overrides it.
 */
public abstract class SessionLifecycleAdapter {

    /**
     * The session has been loaded from its store.
     */
    public void sessionLoaded(SessionLifecycleEvent evt, Session session) {
    }

    /**
     * The session is about to be invalidated.
     */
    public void sessionInvalidating(SessionLifecycleEvent evt, Session session,
            SessionInvalidationReason reason) {
    }
}
