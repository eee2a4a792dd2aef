package com.sap.vmc.session.impl;

import com.sap.vmc.application.Activation;
import com.sap.vmc.application.CurrentActivation;
import com.sap.vmc.krn.session.SapSession;
import com.sap.vmc.krn.session.SapSessionException;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.session.admin.Session;
import com.sap.vmc.session.admin.SessionManager;
import com.sap.vmc.session.admin.SessionMetaData;
import com.sap.vmc.session.persistence.SessionStorageException;
import com.sap.vmc.session.persistence.SessionStore;

/**
 * A session store which uses the SAP kernel session table and the sessions storage facility.
 */
public class DwjSessionStore extends SharedClosureSessionStore implements SessionStore {

    private static final Location LOG = Location.getLocation(DwjSessionStore.class);

    /**
     * Static, so a single current session is shared by every DwjSessionStore and every
     * DwjFsSessionStore delegate.
     */
    private static Session currentSession = null;

    /*
     * (non-Javadoc)
     * @see com.sap.vmc.session.persistence.SessionStore#getCurrentSession()
     */
    public Session getCurrentSession() {
        return currentSession;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.vmc.session.persistence.SessionStore#setCurrentSession(com.sap.vmc.session.admin.Session)
     */
    public void setCurrentSession(Session session) {
        currentSession = session;
    }
    
    /*
     * (non-Javadoc)
     * @see com.sap.vmc.session.persistence.SessionStore#getAssociatedSessionID()
     */
    public String getAssociatedSessionID() {
        String sessionId = SapSession.readSessionKey();

        if (sessionId == null) {
            LOG.debugT("getAssociatedSessionID", "Found no associated session table entry for the current request.");
        }
        return sessionId;
    }

    public String getAssociatedAppName(SessionMetaData metaData) {
        // The result depends only on the type: "RFC" uses the current activation name or
        // "DEFAULT_RFC_APP", "HTTP" uses "DEFAULT_SERVLET_APP", and null or any other type uses
        // "DEFAULT_APP".
        String appName = "DEFAULT_APP";
        String type = metaData.getType();
        if (type != null) {
            if (type.equals("RFC")) {
                Activation active = CurrentActivation.get();
                if (active != null) {
                    appName = active.getName();
                } else {
                    // no activation available: fall back to the default RFC application
                    appName = "DEFAULT_RFC_APP";
                }
            } else if (type.equals("HTTP")) {
                appName = "DEFAULT_SERVLET_APP";
            }
        }

        return appName;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.vmc.session.persistence.SessionStore#generateSessionId(java.lang.String)
     */
    public String generateSessionId(String type) {
        String sessionId = null;
        String closureName = null;
        boolean beDebug = LOG.beDebug();

        try {
            // Trimmed because the key is used below as a table key and for concatenation; a null
            // key would throw NullPointerException here rather than SapSessionException.
            sessionId = SapSession.getSessionKey(1);
            sessionId = sessionId.trim();

            closureName = SapSession.readJavaSessionId();
            if (closureName == null) {
                // no active unique session id -> we compute new one
                closureName = SapSession.getJavaSessionId(false);
            }

            // A table entry is created only when none is associated yet; otherwise the key
            // returned above is used without a new entry.
            if (!SapSession.sessionEntryAssociated()) {
                if (type != null && "HTTP".equals(type)) {
                    SapSession.createSessionEntry(sessionId, 2);
                } else if (type != null && "RFC".equals(type)) {
                    // RFC ids end with the closure name, so the same key can give different ids
                    // for each closure name.
                    sessionId = sessionId + closureName;
                    SapSession.createSessionEntry(sessionId, 1);
                } else {
                    SapSession.createSessionEntry(sessionId);
                }
            }

            // The closure name is set even when an entry already existed, so it links any existing
            // entry to this closure.
            SapSession.setJavaSessionId(closureName);

            if (beDebug) {
                LOG
                        .debugT(
                                "Generated sessionId using the kernel API, sessionId=<{0}>, closureName=<{1}>",
                                new Object[] { sessionId, closureName });
            }

        } catch (SapSessionException ssExp) {
            LOG.infoT("Cannot generate sessionId: {0}", Args.set(ssExp.getMessage()));
            LOG.catching("generateSessionId", ssExp);
            // Kernel failures produce null instead of an exception, so callers must check for
            // null.
            return null;
        }

        return sessionId;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.vmc.session.persistence.SessionStore#getUserName()
     */
    public String getUserName() {
        return SapSession.readCreatorName();
    }

    /*
     * (non-Javadoc)
     * @see com.sap.vmc.session.persistence.SessionStore#isSessionConsistent(com.sap.vmc.session.admin.SessionMetaData)
     */
    public boolean isSessionConsistent(SessionMetaData metaData) {
        try {
            // A key that is rejected with an exception is also treated as inconsistent, but the
            // error is logged.
            if (SapSession.sessionKeyValid(metaData.getSessionId())) {
                return true;
            }
        } catch (SapSessionException ssExp) {
            LOG.errorT("Illegal sessionId extracted from session meta data during consistency check.");
            return false;
        }

        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.vmc.session.persistence.SessionStore#prepareStorageForConsistencyCheck()
     */
    public void prepareStorageForConsistencyCheck() {
        SapSession.checkSessionTable();
    }

    /*
     * (non-Javadoc)
     * @see com.sap.vmc.session.persistence.SessionStore#isSessionRemovable(com.sap.vmc.session.admin.SessionMetaData)
     */
    public boolean isSessionRemovable(SessionMetaData metaData) {
        String sessionType = metaData.getType();
        // Only RFC sessions are kept; a null type can be removed.
        if (sessionType != null && sessionType.equals("RFC")) {
            return false;
        } else {
            // all sessions other than RFC sessions may be removed
            return true;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sap.vmc.session.persistence.impl.SharedClosureSessionStore#getClosureName(java.lang.String)
     */
    protected String getClosureName(String sessionId) {
        try {
            return SapSession.getExistingJavaSessionId(sessionId);
        } catch (SapSessionException exp) {
            LOG.errorT(
                    "Cannot translate sessionId {0} to closure id.",
                    Args.set(sessionId));
            LOG.throwing(exp);
            // If translation fails, the session id itself is used as the closure name.
            return sessionId;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sap.vmc.session.persistence.SessionStore#remove(java.lang.String,
     * com.sap.vmc.session.admin.SessionManager)
     */
    public void remove(String sessionId, SessionManager sessionManager) throws SessionStorageException {
        removeSessionInternal(sessionId, null, sessionManager, null);
    }

    /*
     * (non-Javadoc)
     * @see com.sap.vmc.session.persistence.SessionStore#remove(com.sap.vmc.session.admin.SessionMetaData,
     * com.sap.vmc.session.admin.SessionManager)
     */
    public void remove(SessionMetaData sessionMetaData, SessionManager sessionManager) {
        // Unlike removal by id, this overload logs storage exceptions and does not rethrow them.
        try {
            removeSessionInternal(sessionMetaData.getSessionId(), sessionMetaData.getType(), sessionManager,
                    sessionMetaData);
        } catch (SessionStorageException ssExp) {
            LOG.throwing(ssExp);
        }
    }

    /**
     * Common implementation for the remove methods which focuses on how to handle kernel sessions.
     * 
     * @param sessionId id of session to be removed
     * @param sessionType type of session to be removed
     * @param sessionManager the session manager instance
     * @param sessionMetaData meta data of session to be removed (optional: may be null)
     */
    private void removeSessionInternal(String sessionId, String sessionType, SessionManager sessionManager,
            SessionMetaData sessionMetaData) throws SessionStorageException {
        // The session counts as active if it matches either the key in the kernel table or the id
        // of the static current session.
        String associatedId = getAssociatedSessionID();
        String activeId = currentSession == null ? null : currentSession.getId();

        /* (a) check identity of sessionId to be removed and associated/active session id */
        if (sessionId.equals(associatedId) || sessionId.equals(activeId)) { // session is the active session
            try {
                /* (1) delete session from archive */
                if (sessionMetaData == null) {
                    // The overload with metadata is used when it is available; the id-only path
                    // passes null metadata.
                    super.remove(sessionId, sessionManager);
                } else {
                    super.remove(sessionMetaData, sessionManager);
                }
            } finally {
                /* (2) delete sessionId from kernel session entry table */
                try {
                    // Checked first so that an id that was already deleted does not throw.
                    if (SapSession.sessionKeyValid(sessionId)) {
                        SapSession.deleteSessionEntry(sessionId);
                    }
                } catch (SapSessionException ssExp) {
                    /*
                     * Session removal from kernel session table shouldn't abort the job. In case
                     * session id is not existing anymore, we handle this case as success of the job.
                     */
                    if (LOG.bePath()) {
                        LOG.warningT(
                                "Found no entry for sessionId {0} in the sessions table.", Args.set(sessionId));
                    }
                }

                /* (3) reset private mode and detach the current session */
                if (currentSession != null) {
                    // Private mode was switched on by treatBigSession, so it has to be switched
                    // off before the current session is detached.
                    if (currentSession.isBigSession()) {
                        SapSession.setPrivateMode(false);
                    }
                    setCurrentSession(null);
                    /*
                     * (4) delete active session (but not possibly interchanged sessionId) from
                     * kernel session entry table
                     */
                    if (!activeId.equals(sessionId)) {
                        try {
                            try {
                                /* (4a) delete active session from archive */
                                super.remove(activeId, sessionManager);
                            } finally {
                                /* (4b) delete active session from kernel session entry table */
                                if (SapSession.sessionKeyValid(activeId)) {
                                    SapSession.deleteSessionEntry(activeId);
                                }
                            }
                        } catch (SapSessionException ssExp) {
                            /*
                             * Session removal from kernel session table shouldn't abort the job.
                             * In case session id is not existing anymore, we handle this case as
                             * success of the job.
                             */
                            if (LOG.bePath()) {
                                LOG
                                        .warningT(
                                                "Found no entry for sessionId {0} in the sessions table.",
                                                Args.set(activeId));
                            }
                        }
                    }
                }
            }
        } else { // session is not the active (current or associated) session
            try {
                try {
                    /* (5) delete session from archive */
                    if (sessionMetaData == null) {
                        super.remove(sessionId, sessionManager);
                    } else {
                        super.remove(sessionMetaData, sessionManager);
                    }
                } finally {
                    /* (6) delete session from kernel session entry table */
                    if (SapSession.sessionKeyValid(sessionId)) {
                        // MANIPULATED_TYPE removes only the table entry; any other type calls
                        // deleteSession, which also affects the kernel session.
                        if ("MANIPULATED_TYPE".equals(sessionType)) {
                            /*
                             * - copied (manipulated) session has not been stored in archive by
                             * controller so only the kernel session table entry has to be removed
                             * (removal of session actually succeeded)
                             */
                            SapSession.deleteSessionEntry(sessionId);
                        } else {
                            /*
                             * - existing session is either by its components transferred into the
                             * current session (target session) or a context session (remove target
                             * session)
                             * - used SessionManager methods take care of archive and kernel session
                             * table access for resolvable manipulations
                             */
                            SapSession.deleteSession(sessionId);
                        }
                    }
                }
            } catch (SapSessionException ssExp) {
                /*
                 * Session removal from kernel session table shouldn't abort the job. In case
                 * session id is not existing anymore, we handle this case as success of the
                 * job.
                 */
                if (LOG.bePath()) {
                    LOG.warningT(
                            "Found no entry for sessionId {0} in the sessions table.", Args.set(sessionId));
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sap.vmc.session.persistence.SessionStore#isSessionAvailable(java.lang.String)
     */
    public boolean isSessionAvailable(String sessionId) {
        try {
            return SapSession.sessionKeyValid(sessionId);
        } catch (SapSessionException e) {
            return false;
        }
    }

    /**
     * Starting a session from big session store mode.
     */
    public void treatBigSession(
            Session sessionToBeTouched,
            SessionMetaData metaData,
            SessionManager manager)
            throws SessionStorageException {
        SessionController sessionController = ((SessionController) sessionToBeTouched);
        String debugsubloc = "treatBigSession";
        LOG.debugT(
                debugsubloc,
                "Session exceeds defined maximum size. Switching VM to private mode.");
        // Private mode must be set before activation, and cleanUpBigSession or removal of the
        // current session must reset it.
        SapSession.setPrivateMode(true);

        metaData.setBigSession(true);
        /*
         * Put session meta data into session controller.
         */
        sessionController.setMetaData(metaData);
        /*
         * Now the session can be activated.
         */
        sessionController.activate();
        /*
         * Let the session manager finish loading the session.
         */
        ((SessionManagerImpl) manager).finishLoadedSession(sessionToBeTouched);

    }

    /**
     * Cleaning up from big session store mode.
     */
    public void cleanUpBigSession(
            Session sessionToBeTouched,
            SessionMetaData metaData,
            SessionManager manager)
            throws SessionStorageException {
        /* Only reset the vm mode */
        String debugsubloc = "cleanUpBigSession";
        LOG.debugT(
                debugsubloc,
                "Session size decreased below defined maximum. Resetting private mode.");
        SapSession.setPrivateMode(false);
        metaData.setBigSession(false);
    }
    
    /*
     * (non-Javadoc)
     * @see com.sap.vmc.session.persistence.impl.SharedClosureSessionStore#treatBigSessionTimeout(com.sap.vmc.session.admin.SessionMetaData, com.sap.vmc.session.admin.SessionManager)
     */
    public void treatBigSessionTimeout(SessionMetaData metaData, SessionManager manager){
        String subloc = "treatBigSessionTimeout"; //$NON-NLS-1$
        try {
            LOG.debugT(subloc,
                       "Notifying corresponding VM to perform its local timeout handling"); //$NON-NLS-1$
            // Failures are only logged, so the timeout is not retried here.
            SapSession.checkSessionTimeout(metaData.getSessionId());
        } catch (SapSessionException e) {
            LOG.errorT(subloc,
                       "Error when notifying the corresponding VM: {0}",
                       Args.set(e.getMessage())); //$NON-NLS-1$
            LOG.throwing(subloc, e);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sap.vmc.session.persistence.SessionStore#dumpSessionStoringError(com.sap.vmc.session.admin.SessionMetaData, java.lang.String)
     */
    protected void dumpSessionStoringError(SessionMetaData metaData,String msg){
        SapSession.setSessionError(metaData.getSessionId(), msg);
    }
}
