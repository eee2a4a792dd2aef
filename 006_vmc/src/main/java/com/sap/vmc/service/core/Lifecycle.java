package com.sap.vmc.service.core;

/**
 * A service that the framework initializes and starts.
 */
public interface Lifecycle {

    /**
     * Called before start; a failure here keeps the service from starting.
     */
    public void init() throws ServiceException, ServiceNotAvailableException;

    public void start() throws ServiceException, ServiceNotAvailableException;
}
