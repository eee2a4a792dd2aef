package com.sap.vmc.session.persistence;

import com.sap.vmc.session.admin.Session;
import com.sap.vmc.session.admin.SessionManager;
import com.sap.vmc.session.admin.SessionMetaData;

/**
 * The <code>SessionStore</code> holds all the information about
 * the current and other sessions, stores sessions persistently and restores
 * sessions from the persistent storage.  This interface defines
 * all the methods that every <code>SessionStore</code> should implement.  It may
 * handle several sessions at the same time.
 *
 * @see com.sap.vmc.session.admin.SessionManager;
 * @see com.sap.vmc.session.admin.Session;
 *
 */
public interface SessionStore {
    /**
     *  Get the actual session.
     * @return the current session.
     */
    Session getCurrentSession();

    /** Set the actual session.
    * @param newSession a new session.
    */
    void setCurrentSession(final Session newSession);

    /**
     * Get the user name in order to provide the sesssion persistence.
     * @return the user name.
     */
    String getUserName();

    /**
     *  Get the associated session ID
     * @return theSessionId the session ID.
     */
    String getAssociatedSessionID();

    /**
     * @param theSessionHandle keep the reference on the handle object.
     * @return theAppName the name of the application that is associated to the handle ID.
     */
    String getAssociatedAppName(SessionMetaData theSessionHandle);

    /**
     * Generates a new and unique session ID.
     *
     * @param theAppName            the name of the application for which this id will be used.
     * @return a new and unique ID.
     */
    String generateSessionId(String theAppName)
        throws SessionStorageException;

    /**
     * Loads the session identified by the handle from the store.
     * @param theSessionHandle the handle
     *
     * @return a new Session instance that is parsed from the session store.
     */
    Session load(SessionMetaData theSessionHandle, SessionManager theSessionManager)
        throws SessionStorageException;

    /**
     * Loads the session identified by an session ID from the store.
     * @param theSessionId the session ID
     *
     * @return A new session that is parsed from the session store.
     */
    Session load(String theSessionId, SessionManager theSessionManager)
        throws SessionStorageException;

    /**
     * Store the given session in the session store.
     *
     * @param theSession the session to be stored
     */
    void store(Session theSession, SessionManager theSessionManager)
        throws SessionStorageException;

    /**
     * Update the given session in the session store.
     *
     * @param theSession the session to be updated
     */
    void updateSession(Session theSession, SessionManager theSessionManager)
        throws SessionStorageException;

    /**
     * Remove the session with passed session ID from the store.
     *
     * @param theSessionID the ID of the session to be removed
     */
    void remove(String theSessionID, SessionManager theSessionManager)
        throws SessionStorageException;

    /**
     * Get all the session handles that are in the store.
     *
     * @return all the session meta data
     */
    SessionMetaData[] getAllSessionMetaData() throws SessionStorageException;

    /**
     * Gets the session matching the session id. If the session with
     * that id does not exist, null will be returned.
     *
     * @param theSessionID the ID of the session to get
     *
     * @return the meta data of the session, or null if none
     *
     * @exception SessionStorageException thrown upon technical failure
     */
    SessionMetaData getSessionMetaData(String theSessionID) throws SessionStorageException;

    /**
     * Returns the size of a serialized session object in the persistent store.
     *
     * @param theSessionMetaData the session to check the size of
     *
     * @return the size of the session in bytes, or -1 if the session could not be found
     *
     * @exception IllegalArgumentException thrown when an unsupported handle implementation is passed
     */
    long getSize(SessionMetaData theSessionMetaData);

    /**
     * Removes the session identified by the session meta data from the store.
     *
     * @param theSessionMetaData the session to remove from the store
     *
     * @exception SessionStorageException thrown upon technical failure
     * @exception IllegalArgumentException thrown when an unsupported handle implementation is passed
     */
    void remove(SessionMetaData theSessionMetaData, SessionManager theSessionManager)
        throws SessionStorageException;

    /**
     * Returns whether the session is in a state (consistent) where
     * it makes sense to take a snapshot of the container. All attached
     * sessions need to be in an consistent state before the snapshot
     * can be taken and the snapshot must be released if the session
     * is consistent again. This behaviour makes it possible to ensure
     * that no session is in an transient state if a snapshot is
     * taken and the container must be shutdown.
     *
     * @param theSessionMetaData the session to get the state of
     *
     * @return true is this session is consistent, return false if not
     *
     */
    boolean isSessionConsistent(SessionMetaData theSessionMetaData);

    /**
     * Prepares the session store for the consistency check of the sessions.
     * This operation is called before the check whether all sessions are
     * consistent starts and before a new session request is processed. It
     * should block the processing of new session requests, if necessary.
     */
    void prepareStorageForConsistencyCheck();

    /**
     * Gets whether a session is removable meaning that there is currently no thread
     * accessing the session.
     *
     * @param theSessionMetaData the session to check
     *
     * @return true if the session can be removed from the memory, false otherwise
     */
    boolean isSessionRemovable(SessionMetaData theSessionMetaData);

    /**
     * Gets whether a session is available in the store.
     *
     * @param theSessionId the session to check, cannot be null
     *
     * @return true if the session is available in the store, false otherwise
     */
    boolean isSessionAvailable(String theSessionId);

     /** sets the maximum size of the sessions we are able to store in Byte.
      *
      * @param  max maximum size of session in Byte
      *
      */
    void defineMaxSessionSize(int max);

     /** gets the maximum size of the sessions we are able to store in Byte.
      *
      * @return maximum sessionSize in Byte
      *
      */
    int getMaxSessionSize();

    /**
     * Acts as a callback offering the session store the opportunity to remove sessions when it has
     * determined that they occupy too much memory.
     *
     * @param theSessionMetaData the meta data representing the session
     * @param theSessionManager the session manager
     */
    void treatBigSessionTimeout(SessionMetaData theSessionMetaData, SessionManager theSessionManager);
}
