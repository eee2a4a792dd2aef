package com.sap.util.monitor.jarm.sat;

/**
 * SatCheckHandler is responsible for registering and de-registering ISatCheck objects.
 * The work is passed on to the delegate.
 */
public class SatCheckHandler {
    /**
     * Stays null until set elsewhere; every static method below dereferences it without a check.
     */
    protected static ISatCheckHandlerDelegate delegate = null;

    /**
     * Registers an ISatCheck-object.
     *
     * @param satCheck the object to register
     * @return the result of the delegate's registration
     */
    public static synchronized boolean registerSatCheck(ISatCheck satCheck) {
        // Throws NullPointerException when no delegate has been set.
        return delegate.registerSatCheck(satCheck);
    }

    /**
     * De-registers an ISatCheck-object.
     *
     * @param satCheck the object to de-register
     * @return the result of the delegate's de-registration
     */
    public static synchronized boolean deRegisterSatCheck(ISatCheck satCheck) {
        // Same precondition as registration: a delegate must be set before this is called.
        return delegate.deRegisterSatCheck(satCheck);
    }
}
