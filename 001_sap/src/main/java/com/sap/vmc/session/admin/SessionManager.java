package com.sap.vmc.session.admin;

import com.sap.vmc.session.event.SessionDeletionListener;
import com.sap.vmc.session.event.SessionLifecycleAdapter;
import com.sap.vmc.session.persistence.SessionStorageException;

/**
 * The session management: creates, loads, stores and removes the sessions
 * of this VM and keeps the session of the request being processed.
 */
public interface SessionManager {

    /**
     * @param create whether a session is created if the request has none
     * @return the session of the current request, or null
     */
    public Session getSession(boolean create) throws SessionStorageException;

    /**
     * @param timeout the timeout of a created session in milliseconds
     *        (-1 for the default)
     * @param type the type of a created session
     */
    public Session getSession(boolean create, long timeout, String type)
            throws SessionStorageException;

    /**
     * @return the session being processed, without loading or creating one
     */
    public Session getCurrenProcessingSession();

    /**
     * @return the ID of the session associated with the current request,
     *         without creating one
     */
    public String getOnlySessionId();

    /**
     * Forgets the session being processed (a new request begins).
     */
    public void clearCurrentSession();

    /**
     * @return the session of that ID, or null
     */
    public Session load(String sessionId);

    /**
     * Loads a session for administration without notifying its listeners.
     */
    public Session loadSilently(SessionMetaData metaData) throws SessionStorageException;

    /**
     * Stores the session; isDirty tells whether it changed since it was loaded.
     */
    public void store(Session session) throws SessionStorageException;

    /**
     * Works from the metadata, so a session can be removed without loading it.
     */
    public void delete(SessionMetaData metaData) throws SessionStorageException;

    public SessionMetaData getSessionMetaData(String sessionId) throws SessionStorageException;

    public SessionMetaData getCurrentSessionMetaData() throws SessionStorageException;

    /**
     * The metadata of every session, for listing without loading them.
     */
    public SessionMetaData[] getAllSessionMetaData() throws SessionStorageException;

    /**
     * @return the size of the stored session in bytes
     */
    public long getSize(SessionMetaData metaData);

    /**
     * Takes only the ID and neither loads nor creates a session.
     */
    public boolean isSessionAvailable(String sessionId);

    /**
     * Invalidates and removes all sessions whose timeout has passed.
     */
    public void handleTimeouts();

    /**
     * Invalidates the session of the current request because it timed out.
     */
    public void handleCurrentSessionTimeout();

    public int getMaxSessionSize();

    public void setMaxSessionSize(int maxSessionSize);

    /**
     * The listener gets sessionLoaded and sessionInvalidating calls.
     */
    public void addSessionLifecycleListener(SessionLifecycleAdapter listener);

    /**
     * The listener is told only the ID of the deleted session.
     */
    public void addDeletionListener(SessionDeletionListener listener);
}
