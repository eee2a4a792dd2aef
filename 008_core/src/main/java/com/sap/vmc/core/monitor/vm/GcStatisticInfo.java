/*
 * Offers garbage-collection statistics through static methods that share one delegate, created
 * once when the class is initialized. Only getLastGcStatistic asks the delegate; every other
 * method returns a fixed -1 or null, whatever the VM has done.
 */
package com.sap.vmc.core.monitor.vm;

import com.sap.vmc.core.FactoryBase;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

public class GcStatisticInfo {

    /**
     * If the implementation class cannot be found, the error is traced and this stays null for the
     * life of the class.
     */
    private static GcStatisticInfoDelegate delegate = Factory.getInstance();

    public static final int getNumberFullGcs() {
        return -1;
    }

    public static final int getNumberPartialGcs() {
        return -1;
    }

    public static final GcStatistic getLastGcStatistic() {
        return delegate.getLastGcStatistic();
    }

    public static final GcStatistic getLastFullGcStatistic() {
        return null;
    }

    public static final GcStatistic getLastPartialGcStatistic() {
        return null;
    }

    public static final GcStatistic getFullGcStatistic(int index) {
        return null;
    }

    public static final GcStatistic getPartialGcStatistic(int index) {
        return null;
    }

    static class Factory extends FactoryBase {
        static GcStatisticInfoDelegate getInstance() {
            GcStatisticInfoDelegate delegate = null;

            try {
                // FactoryBase picks the implementation for the delegate interface; the cast raises
                // ClassCastException if the result does not implement it, and the catch below does
                // not handle that.
                delegate = (GcStatisticInfoDelegate) createImplementation(GcStatisticInfoDelegate.class);
            } catch (ClassNotFoundException ex) {
                Tracer tracer = TracerFactory.getTracer(GcStatisticInfoDelegate.class);
                tracer.error("Cannot find the implementation class", ex);
            }

            return delegate;
        }
    }

    protected static interface GcStatisticInfoDelegate {
        GcStatistic getLastGcStatistic();
    }
}
