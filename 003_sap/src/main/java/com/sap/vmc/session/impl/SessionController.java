package com.sap.vmc.session.impl;

import com.sap.vmc.session.admin.SessionManager;
import com.sap.vmc.session.admin.SessionMetaData;

/**
 * What the session stores do with a session besides the Session interface: hand it its
 * metadata, attach it to its manager, and prepare it for storing (passivate) and for use after
 * loading (activate).
 */
public interface SessionController {

    /**
     * Sets the metadata of the session; null while the session is stored.
     */
    public void setMetaData(SessionMetaData metaData);

    /**
     * SessionManagerImpl sets itself on every session it loads or creates. The manager is what
     * store() delegates to.
     */
    public void setSessionManager(SessionManager manager);

    /**
     * Called after the session was loaded.
     */
    public void activate();

    /**
     * Called before the session is stored.
     */
    public void passivate();

    public void setBigSession(boolean bigSession);
}
