package com.sap.vmc.session.admin;

import com.sap.vmc.service.core.ServiceManager;

/**
 * Gives the session management of this VM: the object of the service
 * "SessionManagement".
 */
public class SessionManagerFactory {

    public static SessionManager getInstance() {
        // The service object must implement SessionManager, or the cast throws ClassCastException.
        return (SessionManager) ServiceManager.getServiceObject("SessionManagement");
    }
}
