package com.sap.vmc.locking.impl.internal;

import com.sap.vmc.locking.TechnicalLockException;
import com.sap.vmc.locking.internal.InternalLocking;
import com.sap.vmc.locking.internal.InternalLockingFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is the factory to create and get instance of
 * <code>InternalLocking</code>. The application can only use class
 * <code>InternalLockingFactoryImpl</code> to create an object of interface
 * <code>InternalLocking</code>. The main purpose of the factory concept is that
 * only the factory has to be changed when the implementation of the interface
 * <code>InternalLocking</code> itself is changed or a new interface is
 * introduced.
 * <p>
 */
public class InternalLockingFactoryImpl extends InternalLockingFactory {
    /**
     * A map holding all InternalLockingImpl objects associated to a namespace
     */
    private static Map instances = new HashMap();

    /**
     * Default constructor.
     */
    public InternalLockingFactoryImpl() {
        super();
    }

    /**
     * Gets the <code>InternalLocking</code> object for a specific namespace. If
     * the requested <code>InternalLocking</code> object has already been
     * instantiated the reference to this object is returned.
     * 
     * @param namespace
     *            a string specifying a namespace
     * @return the <code>InternalLocking</code> object for the specified
     *         namespace
     *         <p>
     * @throws NullPointerException
     *             if null is given for the parameter <code>namespace</code>.
     * @throws IllegalArgumentException
     *             if the specified namespace has not been registered
     * @throws TechnicalLockException
     *             if the locking could not be initialized
     */
    public synchronized InternalLocking get(String namespace)
            throws TechnicalLockException {
        if (namespace == null) {
            throw new NullPointerException(
                    "Parameter \"namespace\" is null");
        }

        // The map is static, so all factory instances share one InternalLocking per namespace; the
        // method is synchronized on this factory only, so two factory objects could each create an
        // instance for the same namespace at once.
        InternalLocking lockInterface =
                (InternalLocking) instances.get(namespace);
        // A failed construction throws before put, so nothing is cached and the next call for that
        // namespace tries again.
        if (lockInterface == null) {
            // Throws IllegalArgumentException for an unregistered namespace and
            // TechnicalLockException if the admin locking could not be set up.
            lockInterface = new InternalLockingImpl(namespace);
            instances.put(namespace, lockInterface);
        }
        return lockInterface;
    }
}
