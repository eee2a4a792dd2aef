package com.sap.vmc.locking.impl;

import com.sap.vmc.locking.Locking;
import com.sap.vmc.locking.LockingFactory;
import com.sap.vmc.locking.TechnicalLockException;

import java.util.HashMap;
import java.util.Map;

/**
 * Private implementation of the locking factory.
 * <br><br>
 * The locking functions {@link LockingImpl} use a unique name for each
 * locking context (<code>namespace</code>). One {@link LockingImpl} is
 * created and cached per namespace.
 * <br><br>
 * The implementation checks if the specified namespace is a 'registered'
 * namespace. The namespace registration function is located in the
 * administrative locking.
 */
public class LockingFactoryImpl extends LockingFactory {
	static {
		// Registers this delegate when the class is loaded, so the factory only serves instances
		// once this class has been initialized.
		setDelegate(new DelegateImpl());
	}

	/**
	 * Stores the locking implementation for a specific namespace.
	 */
	private static class DelegateImpl implements LockingFactory.Delegate {
		private final Map instances = new HashMap();

		/**
		 * {@inheritDoc}
		 */
		public synchronized Locking get(String namespace) throws TechnicalLockException {
			// A null key is rejected up front, so it is never cached in the map.
			if (namespace == null) throw new NullPointerException("Parameter \"namespace\" is null");

			Locking lockInterface = (Locking)instances.get(namespace);
			// At most one instance exists per namespace; the synchronized method keeps two threads
			// from creating and caching different instances.
			if (lockInterface == null) {
				lockInterface = new LockingImpl(namespace);
				instances.put(namespace, lockInterface);
			}
			return lockInterface;
		}
	}
}
