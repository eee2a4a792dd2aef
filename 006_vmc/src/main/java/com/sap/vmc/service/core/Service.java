package com.sap.vmc.service.core;

/**
 * A service of the service framework. The framework creates it by its class name, registers it
 * under its name and version and hands out its service object to the users.
 */
public interface Service {

    /** @return the name the service is registered under */
    public String getName();

    /** @return the version of the service */
    public VersionInfo getVersion();

    /** @return the interface the service object implements */
    public Class getServiceInterface();

    /** @return the object that implements the service interface */
    public Object getServiceObject();

    /**
     * Hands back an object obtained by <code>getServiceObject</code>.
     * @param serviceObject the object
     */
    public void releaseServiceObject(Object serviceObject);
}
