/*
 * Stores sessions in files through FileSystemStore while handing every kernel session table
 * concern to an internal DwjSessionStore. The superclass asks getFileName for a file name, and
 * this store answers with the delegate's closure name for the session id. Both remove overloads
 * run the superclass removal and then always delete the kernel session table entry, even when file
 * removal throws. Size limits and big session timeouts are not supported here: the size setter and
 * the timeout hook do nothing and the size getter returns 0.
 */
package com.sap.vmc.session.impl;

import com.sap.vmc.krn.session.SapSession;
import com.sap.vmc.krn.session.SapSessionException;
import com.sap.vmc.logging.Location;
import com.sap.vmc.session.admin.Session;
import com.sap.vmc.session.admin.SessionManager;
import com.sap.vmc.session.admin.SessionMetaData;
import com.sap.vmc.session.persistence.SessionStorageException;

public class DwjFsSessionStore extends FileSystemStore {
    
    private static final Location LOG = Location.getLocation(DwjFsSessionStore.class);
    
    /**
     * One delegate per store, but the delegate's current session is held in a static field, so it
     * is shared across all DwjSessionStore instances.
     */
    private DwjSessionStore delegate = new DwjSessionStore();
    
    
    /**
     * {@inheritDoc}
     * 
     * This implementation simply delegates the call to the same method of superclass 
     * and deletes the entry in session table finally (also if an exception occurs in 
     * the super class implementation). 
     */
    public void remove(String sessionId, SessionManager sessionManager)
            throws SessionStorageException {

        try {
            // The finally block deletes the table entry even if the file removal fails; a
            // SessionStorageException from the superclass still propagates afterwards, while a
            // SapSessionException from the deletion is swallowed.
            super.remove(sessionId, sessionManager);
        } finally {
            try {
                // Unlike DwjSessionStore, this deletes without checking sessionKeyValid first and
                // without special handling of the current or associated session.
                SapSession.deleteSessionEntry(sessionId);
            } catch (SapSessionException ssExp) {
                // The warning is written only when LOG.bePath() allows it; otherwise a missing
                // entry passes silently.
                if (LOG.bePath()) {
                    LOG.warningT(
                            "The session entry for the session key \""
                            + sessionId
                            + "\" is not available in the "
                            + "sessions table.");
                }
            }
        }
    }    
    
    /**
     * dto.
     * 
     * @see remove(String sessionId, SessionManager sessionManager)
     */
    public void remove(SessionMetaData metaData, SessionManager sessionManager)
            throws SessionStorageException {
        
        try {
            super.remove(metaData, sessionManager);
        } finally {
            try {
                // Same sequence as the id overload, with the id taken from the metadata.
                SapSession.deleteSessionEntry(metaData.getSessionId());
            } catch (SapSessionException ssExp) {
                if (LOG.bePath()) {
                    LOG.warningT(
                            "The session entry for the session key \""
                            + metaData.getSessionId()
                            + "\" is not "
                            + "available in the sessions table.");
                }
            }
        }
    }    

                
    /*
     *  (non-Javadoc)
     * @see com.sap.vmc.session.impl.FileSystemStore#getFileName(java.lang.String)
     */
    protected String getFileName(String sessionId) {
        // we are called from our super class, so we propagate the call to our delegate
        return delegate.getClosureName(sessionId);
    }

    
    /*
     *  (non-Javadoc)
     * @see com.sap.vmc.session.persistence.SessionStore#getCurrentSession()
     */
    public Session getCurrentSession() {
        return delegate.getCurrentSession();
    }

    /*
     *  (non-Javadoc)
     * @see com.sap.vmc.session.persistence.SessionStore#setCurrentSession(com.sap.vmc.session.admin.Session)
     */
    public void setCurrentSession(Session session) {
        delegate.setCurrentSession(session);
    }


    /*
     * (non-Javadoc)
     * @see com.sap.vmc.session.persistence.SessionStore#getAssociatedSessionID()
     */
    public String getAssociatedSessionID() {
        return delegate.getAssociatedSessionID();
    }


    /* (non-Javadoc)
     * @see com.sap.vmc.session.persistence.SessionStore#getAssociatedAppName(com.sap.vmc.session.admin.SessionMetaData)
     */
    public String getAssociatedAppName(SessionMetaData metaData) {
        return delegate.getAssociatedAppName(metaData);
    }


    /*
     * (non-Javadoc)
     * @see com.sap.vmc.session.persistence.SessionStore#generateSessionId(java.lang.String)
     */
    public String generateSessionId(String sessionType) {
        // Returns null when the kernel cannot produce a key; for an "RFC" session with no
        // associated table entry, the delegate appends the closure name to the kernel key.
        return delegate.generateSessionId(sessionType);
    }


    /*
     * (non-Javadoc)
     * @see com.sap.vmc.session.persistence.SessionStore#getUserName()
     */
    public String getUserName() {
        return delegate.getUserName();
    }


    /*
     * (non-Javadoc)
     * @see com.sap.vmc.session.persistence.SessionStore#isSessionConsistent(com.sap.vmc.session.admin.SessionMetaData)
     */
    public boolean isSessionConsistent(SessionMetaData sessionData) {
        return delegate.isSessionConsistent(sessionData);
    }


    /*
     * (non-Javadoc)
     * @see com.sap.vmc.session.persistence.SessionStore#prepareStorageForConsistencyCheck()
     */
    public void prepareStorageForConsistencyCheck() {
        delegate.prepareStorageForConsistencyCheck();
    }


    /*
     * (non-Javadoc)
     * @see com.sap.vmc.session.persistence.SessionStore#isSessionRemovable(com.sap.vmc.session.admin.SessionMetaData)
     */
    public boolean isSessionRemovable(SessionMetaData sessionData) {
        // RFC sessions are never reported removable; any other type, including a null type, is.
        return delegate.isSessionRemovable(sessionData);
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.sap.vmc.session.persistence.SessionStore#isSessionAvailable(java.lang.String)
     */
    public boolean isSessionAvailable(String sessionId) {
        return delegate.isSessionAvailable(sessionId);
    }

    
    /* (non-Javadoc)
     * @see com.sap.vmc.session.persistence.SessionStore#defineMaxSessionSize(int)
     */
    public void defineMaxSessionSize(int maxSessionSize){
    };
    
    /*
     * (non-Javadoc)
     * @see com.sap.vmc.session.persistence.SessionStore#getMaxSessionSize()
     */
    public int getMaxSessionSize(){
        // Always 0 because defineMaxSessionSize discards its argument.
        return 0;
    };
    

    /**
     * Left empty rather than forwarded, so the kernel timeout notification that DwjSessionStore
     * performs never happens through this store.
     */
    public void treatBigSessionTimeout(SessionMetaData metaData, SessionManager manager){
    };
}
