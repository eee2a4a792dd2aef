package com.sap.vmc.RFCContainer;

import com.sap.vmc.session.SessionData;

/**
 * The session data of the call that the current thread serves.
 */
public interface ContainerInfo {

    /** The global session data of the current call, or null if no call is served. */
    SessionData getGlobalSessionData();

    /** The local session data of the current call, or null if no call is served. */
    SessionData getLocalSessionData();

}
