package com.sap.vmc.sat;

import com.sap.vmc.service.core.ServiceManager;

/**
 * Factory for obtaining the <code>SatManager</code> instance.
 */
public abstract class SatManagerFactory {

    /**
     * Returns the shared instance of <code>SatManager</code>, loading the SAT library first if none is set.
     *
     * @return the shared instance of <code>SatManager</code>
     */
    public static SatManager getInstance() {
        // Loading the library is expected to set manager; if it does not, null is returned. The
        // check is unsynchronized, so concurrent first calls may each load.
        if (manager == null) {
            ServiceManager.loadLibrary("SAT");
        }
        return (manager);
    }

    protected static SatManager manager;
}
