package com.sap.vmc.monitor.jarm.sat;

/**
 * Registration of the SAT checks with the monitor.
 */
public class SatCheckHandler {

    protected static ISatCheckHandlerDelegate delegate;

    /**
     * Synchronized on the class, so registrations reach the delegate one at a time; setDelegate is
     * not synchronized.
     */
    public static synchronized boolean registerSatCheck(ISatCheck satCheck) {
        return delegate.registerSatCheck(satCheck);
    }

    public static synchronized boolean deRegisterSatCheck(ISatCheck satCheck) {
        return delegate.deRegisterSatCheck(satCheck);
    }

    protected static void setDelegate(ISatCheckHandlerDelegate del) {
        delegate = del;
    }
}
