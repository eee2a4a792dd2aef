package com.sap.vmc.service.core;

/**
 * A service that the framework suspends while no user is connected and resumes on the next connect.
 */
public interface Suspendable {

    /**
     * Called when the last user disconnects.
     */
    public void suspend();

    /**
     * Called on the next connect after a suspend.
     */
    public void resume();
}
