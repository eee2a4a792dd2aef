package com.sap.vmc.application.admin;

import com.sap.vmc.service.core.ServiceManager;

/**
 Factory for an {@link com.sap.vmc.application.admin.AppManager AppManager}.
 <br><br>The factory holds a single instance of AppManager. <br>
 If no instance has been set yet, the ApplicationManagement library 
 is loaded, which is expected to register the instance via setInstance.
*/
public abstract class AppManagerFactory
{
    /**
     * Set only through setInstance and read without synchronization; getInstance returns null if
     * loading the library registers nothing.
     */
    private static AppManager msInstance = null;

    /**
     Returns the AppManager instance.
     Loads the ApplicationManagement library if no instance is set yet.
     @return the AppManager instance
    */
    public static AppManager getInstance()
    {
        // Loading happens at most until an instance is set; later calls return the cached instance
        // directly.
        if (msInstance == null) 
        {
            ServiceManager.loadLibrary("ApplicationManagement");
        }
        return msInstance;
    }

    /**
     Sets the AppManager instance.
     @param instance the instance to set
     @throws IllegalStateException if an instance is already set
    */
    protected static void setInstance(AppManager instance) 
    {
        // A second registration is rejected, so the first instance set stays for the life of the
        // class.
        if (msInstance != null) 
        {
            throw new IllegalStateException();
        }
        msInstance = instance;
    }
}
