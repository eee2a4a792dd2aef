package com.sap.vmc.application.admin.impl;

import com.sap.vmc.application.admin.AppManagerFactory;

/**
 * The "ApplicationManagement" library: loading it registers the application manager with
 * AppManagerFactory and the handler of deployment events with the kernel. The activations and
 * groups reach the manager through msInstance.
 */
public class AppManagerFactoryImpl extends AppManagerFactory {

    static final AppManagerImpl msInstance = new AppManagerImpl();

    static {
        AppManagerFactory.setInstance(msInstance);
        DeployEventHandler.register();
    }
}
