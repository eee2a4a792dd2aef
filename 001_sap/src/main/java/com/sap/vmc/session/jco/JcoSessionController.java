package com.sap.vmc.session.jco;

import com.sap.vmc.session.admin.Session;
import com.sap.vmc.session.admin.SessionMetaData;

/**
 * The <code>JCoSessionController</code> controls JCo session
 * resources.
 */
public interface JcoSessionController {
    /**
     * Passivate the current connections and store them within the session
     * object; ensure that the backend connections are removed from the
     * resource pool (logoff).
     *
     * @param session the session that is passivated
     */
    void passivateCurrentVMConnectionStates(Session session);

    /**
     * Restore the saved JCo connections into the resource pool of the
     * session container;
     *
     * @param session the session that is restored
     */
    void restoreSessionConnectionStates(Session session);

    /**
     * Remove the JCo connections of the given session from the session store;
     * detach relativ connection objects from the session;
     * Must be called if the entries are not valid any longer.
     * Eg: Session gets destroyed.
     *
     * @param sessionHandle the meta data of the session whose connections are removed
     */
    void removeAllSesssionConnectionStates(SessionMetaData sessionHandle);

    /**
     * Removes all stateless connections from the connection pool and from this control
    */
    void removeAllStatelessConnectionsStates();

}
