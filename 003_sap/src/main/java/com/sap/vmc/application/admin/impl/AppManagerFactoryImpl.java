package com.sap.vmc.application.admin.impl;

import com.sap.vmc.application.admin.AppManagerFactory;
import com.sap.vmc.service.core.ServiceManager;

/**
 * The "ApplicationManagement" library: loading it registers the application manager with
 * AppManagerFactory and the handler of deployment events with the kernel. The activations and
 * groups reach the manager through msInstance.
 */
public class AppManagerFactoryImpl extends AppManagerFactory {

    static {
        // the repositories' URLs (vmcdb:, vmcfs:) need the URL handlers of the class loading
        ServiceManager.loadLibrary("ClassLoading");
    }

    /**
     * Static initializers run top to bottom, so ClassLoading is loaded before this manager is
     * built and registered.
     */
    static final AppManagerImpl msInstance = new AppManagerImpl();

    static {
        AppManagerFactory.setInstance(msInstance);
        DeployEventHandler.register();
    }
}
