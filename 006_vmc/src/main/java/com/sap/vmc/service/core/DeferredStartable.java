package com.sap.vmc.service.core;

/**
 * A service started in two stages: <code>start</code> makes the basic functions available,
 * <code>startFull</code> is called once the extra services it needs for full function are started.
 */
public interface DeferredStartable extends Lifecycle {

    /**
     * Runs after start and may fail with ServiceNotAvailableException when a needed service is
     * missing.
     */
    public void startFull() throws ServiceException, ServiceNotAvailableException;
}
