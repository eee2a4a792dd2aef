package com.sap.vmc.session;

/**
 * Facade of the session management.
 */
public interface SessionManager {

    
    /**
     * Return session ID of the current session
     * @return session ID of the current session
     */
    public String getSessionId();

    /**
     * Handles the session timeouts
     */
    public void handleTimeouts();
    
   
}
