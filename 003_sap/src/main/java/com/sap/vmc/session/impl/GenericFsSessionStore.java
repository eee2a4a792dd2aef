/*
 * Concrete file-system store that uses the session id itself as the file name, creates ids with
 * Utility.generateGuid, and keeps a current session per thread. Its remaining hooks hold nothing
 * and return fixed values: consistency and removability checks pass, names are empty, availability
 * is false, and the size limit is 0 and ignored.
 */
package com.sap.vmc.session.impl;

import com.sap.vmc.session.admin.Session;
import com.sap.vmc.session.admin.SessionManager;
import com.sap.vmc.session.admin.SessionMetaData;
import com.sap.vmc.util.Utility;

public class GenericFsSessionStore extends FileSystemStore {

    /**
     * Each thread sees only the session it set itself; get gives null until that thread calls set.
     */
    private ThreadLocal currentSession = new ThreadLocal();
    
    public Session getCurrentSession() {
      return (Session) currentSession.get();
    }	

    public void setCurrentSession(Session session) {
      currentSession.set(session);
    }

    public String generateSessionId(String sessionType) {
       return Utility.generateGuid();
    }

	/**
	 * Ids pass through unchanged, so an id containing a path separator is refused by the base
	 * class directory check.
	 */
	protected String getFileName(String sessionId) {	
		return sessionId;
	}

    public String getAssociatedSessionID() {
        return null;
    }

    public boolean isSessionConsistent(SessionMetaData sessionMetaData) {
        return true;
    }

    public void prepareStorageForConsistencyCheck() {
     
    }

    public boolean isSessionRemovable(SessionMetaData sessionData) {
        return true;
    }

	public String getUserName() {
		return "";
	}

	public String getAssociatedAppName(SessionMetaData data) {
		return "";
	}

	public boolean isSessionAvailable(String sessionId) {
		return false;
	}

	public void defineMaxSessionSize(int maxSessionSizeInByte) {
		
	}

	public int getMaxSessionSize() {
		return 0;
	}

	public void treatBigSessionTimeout(SessionMetaData metaData, SessionManager manager) {
		
	}
}
