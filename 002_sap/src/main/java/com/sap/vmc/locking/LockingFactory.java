package com.sap.vmc.locking;

import com.sap.vmc.service.core.ServiceManager;

/**
 * This class exists to create a Locking object in an abstraction layer that
 * forwards to a delegate supplied by the implementing library.
 * 
 */
public class LockingFactory {
    
    /** to be set by implementing library */
    private static LockingFactory.Delegate msDelegate = null;

    /**
     * Create a new factory.
     */
    public static LockingFactory createFactory() {
        return new LockingFactory();
    }

    /**
     * Get a locking instance for the given name.
     *
     * @param name
     *          The name of the resource to lock
     * @return a locking instance
     * @exception TechnicalLockException
     *              if an error has occured
     */
    public static Locking get (String name) throws TechnicalLockException {
        // The delegate may still be null if loading the library did not register one, which ends
        // in a NullPointerException.
        LockingFactory.Delegate delegate = getDelegate();
        
        return delegate.get(name);
    }

    /**
     * Callback for library to hook up
     */
    protected static void setDelegate(LockingFactory.Delegate delegate) {
        if (null != msDelegate) {
            throw new IllegalStateException();
        }
        msDelegate = delegate;
    }

    /**
     * Getter for delegate. Tries to trigger loading if not present.
     */
    private static LockingFactory.Delegate getDelegate() {
        if (null == msDelegate) {
            // Loading the library is expected to call setDelegate as a side effect.
            ServiceManager.loadLibrary("Locking");
        }
        return msDelegate;
    }

    /**
     *  Delegate interface that methods are forwarded to.
     */
    protected interface Delegate {
        Locking get(String name) throws TechnicalLockException;
    }
}
