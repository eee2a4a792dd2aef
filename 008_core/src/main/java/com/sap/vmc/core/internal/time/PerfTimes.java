package com.sap.vmc.core.internal.time;

import com.sap.vmc.core.FactoryBase;

/**
 * The time of the VM's performance clock. The implementation is the variant's
 * <code>internal.time.PerfTimes$PerfTimesDelegateImpl</code> (see {@link FactoryBase}).
 */
public class PerfTimes {

    /**
     * Set when PerfTimes initializes. Without an implementation, the first use throws
     * ExceptionInInitializerError and every later use throws NoClassDefFoundError.
     */
    private static final PerfTimesDelegate delegate = Factory.getInstance();

    /** Returns the time in microseconds. */
    public static long getTimeMicros() {
        return delegate.getTimeMicros();
    }

    protected static interface PerfTimesDelegate {
        long getTimeMicros();
    }

    private static class Factory extends FactoryBase {
        static PerfTimesDelegate getInstance() {
            try {
                return (PerfTimesDelegate) createImplementation(PerfTimesDelegate.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no implementation of the performance clock", e);
            }
        }
    }
}
