package com.sap.vmc.session.admin;

import com.sap.vmc.session.Session;
import com.sap.vmc.session.SessionMetaData;
import com.sap.vmc.session.persistence.SessionStorageException;

/**
 * The administrative view of the session management, in the types of the
 * application API.
 */
public interface SessionManagerAdmin extends com.sap.vmc.session.SessionManager {

    public SessionMetaData getSessionMetaData(String sessionId) throws SessionStorageException;

    public SessionMetaData getSessionMetaData() throws SessionStorageException;

    public void delete(SessionMetaData data) throws SessionStorageException;

    public SessionMetaData[] getAllSessionMetaData() throws SessionStorageException;

    public long getSize(SessionMetaData data);

    public Session load(SessionMetaData data) throws SessionStorageException;
}
