package com.sap.vmc.session;

import com.sap.vmc.service.core.ServiceManager;

/**
 * This class provides access to the current session.
 */
public class CurrentSession {
    /**
     * Implemented by the object registered as "SessionManagement"; both methods answer for the
     * calling thread only.
     */
    public interface SessionAccessor {
        /**
         * Returns the active session instance for the current
         * thread, or null if the current thread is not bound
         * to an active session.
         *
         * @return the active session instance for the current
         * thread, or null if the current thread is not bound
         * to an active session
         */
        public Session getCurrentSession();

        /**
         * Returns the active session ID for the current
         * thread, or null if the current thread is not bound
         * to an active session.
         *
         * @return the active session ID for the current
         * thread, or null if the current thread is not bound
         * to an active session
         */
        public String getCurrentSessionId();
    }

    /**
     * Returns the active session instance for the current
     * thread, or null if the current thread is not bound to an
     * active session.
     */
    public static Session getSession() {
        // Lazy lookup without synchronization: concurrent first callers may each look it up, which
        // only repeats the lookup.
        if (accessor == null) {
            accessor = (SessionAccessor)ServiceManager.getServiceObject("SessionManagement");
        }
        // A null lookup result makes this call throw NullPointerException rather than return null.
        return (accessor.getCurrentSession());
    }

    /**
     * Returns the active session ID for the current
     * thread, or null if the current thread is not bound to an
     * active session.
     */
    public static String getSessionId() {
        // Same lazy lookup as getSession; whichever method runs first fills accessor for both.
        if (accessor == null) {
            accessor = (SessionAccessor)ServiceManager.getServiceObject("SessionManagement");
        }
        return (accessor.getCurrentSessionId());
    }

    private static SessionAccessor accessor;
}
