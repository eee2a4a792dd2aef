package com.sap.vmc.core.sharing;

import com.sap.vmc.core.FactoryBase;

/**
 * The garbage collector of the shared memory. A run is requested with {@link #requestGC_X(boolean)}
 * and runs in its own thread; {@link #waitForEndOfGC_X()} waits for it. The implementation is the
 * variant's <code>sharing.SharedGarbageCollectorImpl</code> (see {@link FactoryBase}).
 */
public abstract class SharedGarbageCollector {

    private Thread run;

    /** Returns the collector. */
    public static SharedGarbageCollector getInstance() {
        return Factory.INSTANCE;
    }

    /**
     * Requests a run; a run already going on is not started twice.
     *
     * @param force true for a full run, false for a regular one
     */
    public synchronized void requestGC_X(final boolean force) {
        // A run still alive absorbs the request and its force flag is dropped, so a full request
        // during a regular run gets no full run.
        if (run != null && run.isAlive()) {
            return;
        }
        // Each run gets a new thread, since a Thread cannot be started twice.
        run = new Thread("SharedGarbageCollector") {
            public void run() {
                collect(force);
            }
        };
        // A daemon thread, so a collection in progress does not keep the VM from exiting.
        run.setDaemon(true);
        run.start();
    }

    /** Waits until the requested run has ended. */
    public void waitForEndOfGC_X() throws InterruptedException {
        Thread current;
        // The thread is read under the lock but joined outside it, so waiting does not block
        // requestGC_X.
        synchronized (this) {
            current = run;
        }
        // If no run was ever requested, this returns at once.
        if (current != null) {
            current.join();
        }
    }

    /** Collects the shared memory; runs in the collector's thread. */
    protected abstract void collect(boolean force);

    private static class Factory extends FactoryBase {
        static final SharedGarbageCollector INSTANCE = getInstance();

        private static SharedGarbageCollector getInstance() {
            try {
                return (SharedGarbageCollector) createImplementation(SharedGarbageCollector.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no shared garbage collector", e);
            }
        }
    }
}
