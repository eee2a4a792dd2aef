package com.sap.vmc.core.sharing;

/**
 * A lock shared by all VMs, named inside a {@link SharingDomain}.
 */
public abstract class SharedLock {

    private final String name;

    protected SharedLock(SharingDomain domain, String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Runs the given runnable while holding this lock. */
    public abstract void executeLocked(Runnable r);

    /** Runs the given runnable with its arguments while holding this lock; returns its result. */
    public Object executeLockedWithResult(final RunnableWithResult r) {
        // An anonymous class can capture only final locals, so the result goes through a
        // one-element array. It is read after executeLocked returns.
        final Object[] result = new Object[1];
        executeLocked(new Runnable() {
            public void run() {
                result[0] = r.run(r.args);
            }
        });
        return result[0];
    }

    /**
     * Runs the given runnable with its arguments while holding this lock; returns its result or
     * throws the exception it threw.
     */
    public Object executeLockedWithException(final RunnableWithException r) throws Exception {
        final Object[] result = new Object[1];
        final Exception[] exception = new Exception[1];
        // Runnable.run cannot throw checked exceptions, so any Exception is caught under the lock
        // and rethrown only after executeLocked returns. Errors pass straight through.
        executeLocked(new Runnable() {
            public void run() {
                try {
                    result[0] = r.run(r.args);
                } catch (Exception e) {
                    exception[0] = e;
                }
            }
        });
        if (exception[0] != null) {
            throw exception[0];
        }
        return result[0];
    }

    /** Work done under the lock that returns a result. */
    public static abstract class RunnableWithResult {
        private final Object[] args;

        public RunnableWithResult() {
            // args stays null, and run receives null.
            this(null);
        }

        /** @param args the arguments handed to {@link #run(Object[])} */
        public RunnableWithResult(Object[] args) {
            this.args = args;
        }

        public abstract Object run(Object[] args);
    }

    /** Work done under the lock that returns a result or throws an exception. */
    public static abstract class RunnableWithException {
        private final Object[] args;

        public RunnableWithException() {
            this(null);
        }

        /** @param args the arguments handed to {@link #run(Object[])} */
        public RunnableWithException(Object[] args) {
            this.args = args;
        }

        public abstract Object run(Object[] args) throws Exception;
    }
}
