package com.sap.vmc.service.core;

/**
 * A service that uses other services; the framework hands it a locator before <code>init</code>.
 */
public interface ServiceUser {

    /**
     * Called before init, so init can already look other services up.
     */
    public void setServiceLocator(ServiceLocator locator);
}
