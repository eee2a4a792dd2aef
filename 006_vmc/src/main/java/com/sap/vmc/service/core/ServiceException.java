package com.sap.vmc.service.core;

/**
 * A service could not be initialized, started or stopped.
 */
public class ServiceException extends Exception {

    /**
     * Keeps only the message; no cause is attached.
     */
    public ServiceException(String message) {
        super(message);
    }
}
