package com.sap.vmc.service.core;

/**
 * A service that another one needs is not available.
 */
public class ServiceNotAvailableException extends ServiceException {

    /**
     * A subclass of ServiceException, so a handler for that one also catches this.
     */
    public ServiceNotAvailableException(String message) {
        super(message);
    }
}
