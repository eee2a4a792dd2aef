package com.sap.vmc.locking.impl.internal.core;

import com.sap.bc.krn.enqu.EnquException;
import com.sap.vmc.locking.internal.core.CoreLockException;
import com.sap.vmc.locking.internal.core.CoreLocking;
import com.sap.vmc.locking.internal.core.CoreLockingFactory;

/**
 * This class is the Factory to create and get instance of
 * <code>CoreLocking</code>. The application can only use class
 * <code>CoreLockingFactoryImpl</code> to create or get an object of interface
 * <code>CoreLocking</code>. The main purpose of the factory concept is that
 * only the factory has to be changed when the implementation of the interface
 * itself is changed or a new interface is introduced.
 * <p>
 */
public class CoreLockingFactoryImpl extends CoreLockingFactory {
    /**
     * The <code>CoreLocking</code> object instance.
     */
    private static CoreLocking lockInterface = null;

    /**
     * Default constructor
     */
    public CoreLockingFactoryImpl() {
        super();
    }

    /**
     * Get Lock Interface: Creates the instance of <code>CoreLocking</code> or,
     * if already instantiated, returns the reference to this object.
     * 
     * @return The instance of <code>CoreLocking</code>
     * @throws CoreLockException
     *             if the native locking client could not be initialized
     */
    public synchronized CoreLocking get() throws CoreLockException {
        // Lazy creation under the method lock, so only one NativeLockingClientImpl is ever built
        // and shared by every factory instance through the static field.
        if (lockInterface == null) {
            try { 
                lockInterface = new NativeLockingClientImpl();
            } catch (EnquException ex) {
                // On failure the field stays null, so the next call tries to initialize the native
                // client again.
                throw new CoreLockException(ex);
            }
        }

        return lockInterface;
    }
}
