package com.sap.vmc.locking.impl.admin;

/**
 * Hands out the store of the lock namespaces, kept in shared closures.
 */
public class NamespaceStoreFactory {

	/**
	 * Created once with the class; every get() returns this same instance.
	 */
	private static final NamespaceStore store = new NamespaceStoreImpl();

	public static NamespaceStore get() {
		return store;
	}
}
