package com.sap.vmc.service.core;

/**
 * A service that the framework initializes, starts, stops and destroys.
 */
public interface Lifecycle {

    public void init() throws ServiceException, ServiceNotAvailableException;

    public void start() throws ServiceException, ServiceNotAvailableException;

    public void stop() throws ServiceException;

    public void destroy() throws ServiceException;
}
