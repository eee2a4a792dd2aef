package com.sap.vmc.session.jco;

import com.sap.vmc.service.core.ServiceManager;

/**
 * Factory to get access to the session-based JCO resource controller.
 */
public class JcoSessionControllerFactory {
    /**
     * Stays null until something outside this class assigns it; getInstance never sets it itself.
     */
    protected static JcoSessionController msInstance = null;

    public synchronized static JcoSessionController getInstance() {
        // If the library leaves the field unset, null is returned and the next call tries loading
        // again.
        if(msInstance == null){
        // loading the library is expected to provide the instance
        ServiceManager.loadLibrary("JCoSessions");
        }
        return msInstance;
    }
}
