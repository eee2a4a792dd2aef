package com.sap.vmc.locking.impl.admin;

import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.locking.TechnicalLockException;
import com.sap.vmc.logging.Location;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores information about the namespaces.
 * The store uses a special lock to synchronize the access to the store.
 */
public class NamespaceStoreImpl implements NamespaceStore {

	private static final Location location = Location.getLocation(NamespaceStoreImpl.class);

	private static final SharingDomain domain = SharingDomain.getSharingDomainByFullName("/vmc/locking");

	private static final String SC_NAME = "Namespaces";
	private static String LOCK_NAME = "NamespacesLock";

	/**
	 * Gets the allowed namespaces
	 *
	 * @return The namespaces with name and a String-array containing the description and owner
	 */
	public Map getNamespaces() {
		MappableSharedClosure sc = domain.getMappableSharedClosure(SC_NAME);
		// Returns null both when the closure is missing and when it is empty, so callers must
		// check for null.
		if (sc != null && sc.map() != null) return (Map)sc.map();
		return null;
	}

	/**
	 * Reserves the specified namespace for an owner.
	 *
	 * @param namespace The namespace to reserve
	 * @param description The description of the namespace
	 * @param owner The namespace owner
	 * @throws TechnicalLockException Thrown if the reservation fails,
	 * i.e the namespace was registered with another description or cannot be stored.
	 */
	public void reserveNamespace(final String namespace, final String description, final String owner) throws TechnicalLockException {
		if (namespace == null) return;

		// A one-element array is used because the Runnable cannot throw a checked exception; the
		// error is rethrown after the lock is released.
		final TechnicalLockException[] exception = {null};

		SharedLock lock = domain.getSharedLock(LOCK_NAME);
		lock.executeLocked(
			new Runnable() {
				public void run() {
					MappableSharedClosure sc = domain.getMappableSharedClosure(SC_NAME);
					Map data = (sc != null) ? (Map)sc.map() : null;

					if (data != null) {
						String[] value = (String[])data.get(namespace);
						if (value != null) {
							// Registering again with the same description does nothing; a
							// different description fails with error 22.
							if (!value[0].equals(description)) {
								exception[0] = new TechnicalLockException(22,
																		  new Object[] {namespace, description, value});
								return;
							} else
								return; // Equal value, nothing to do
						}
					}

					// The map is copied and then recreated as a whole, because the shared map is
					// replaced rather than changed in place.
					data = (Map)sc.copy();
					if (data == null) data = new HashMap();

					data.put(namespace, new String[] {description, owner});
					try {
						sc.create(data);
					} catch (NotShareableException ex) {
						location.catching(ex);
						exception[0] = new TechnicalLockException(24,
																  new Object[] {namespace});
					}
				}
			});
		if (exception[0] != null) throw exception[0];
	}

	/**
	 * Removes all namespaces from store.
	 */
	public void deleteNamespace() {
		SharedLock lock = domain.getSharedLock(LOCK_NAME);
		lock.executeLocked(
			new Runnable() {
				public void run() {
					MappableSharedClosure sc = domain.getMappableSharedClosure(SC_NAME);
					// Runs under the same shared lock as reserveNamespace, so a delete cannot
					// interleave with a concurrent reservation.
					sc.delete();
				}
			});
	}

	/**
	 * Removes the specified namespace from store.
	 */
	public void deleteNamespace(final String namespace) throws TechnicalLockException {
		final TechnicalLockException[] exception = {null};

		SharedLock lock = domain.getSharedLock(LOCK_NAME);
		lock.executeLocked(
			new Runnable() {
				public void run() {
					MappableSharedClosure sc = domain.getMappableSharedClosure(SC_NAME);
					Map data = (sc != null) ? (Map)sc.copy() : null;
					if (data == null) return;		   // Store missing or empty, nothing to do

					Object value = data.remove(namespace);
					// Removing a namespace that is not present is a no-op, and the store is not
					// recreated.
					if (value == null) return;		   // Namespace not found, nothing to do

					try {
						sc.create(data);
					} catch (NotShareableException ex) {
						location.catching(ex);
						exception[0] = new TechnicalLockException(28,
																  new Object[] {namespace});
					}
				}
			});
		if (exception[0] != null) throw exception[0];
	}
}
