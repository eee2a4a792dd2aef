package com.sap.vmc.session.admin;

/**
 * The administrative view of the session management, in the types of the
 * application API; com.sap.vmc.session.SessionManagerFactory holds its methods.
 */
public interface SessionManagerAdmin extends com.sap.vmc.session.SessionManager {
}
