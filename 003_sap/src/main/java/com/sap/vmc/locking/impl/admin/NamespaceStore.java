package com.sap.vmc.locking.impl.admin;

import com.sap.vmc.locking.TechnicalLockException;

import java.util.Map;

/**
 * The namespaces reserved for locks, with their descriptions and owners.
 */
public interface NamespaceStore {

	/**
	 * Returns the reserved namespaces: namespace to its description and owner.
	 */
	public Map getNamespaces();

	/**
	 * Reserves the namespace with its description and owner; a failure of the store surfaces as
	 * TechnicalLockException.
	 */
	public void reserveNamespace(String namespace, String description, String owner) throws TechnicalLockException;

	/**
	 * Deletes all namespaces.
	 */
	public void deleteNamespace();

	/**
	 * Deletes the one given namespace.
	 */
	public void deleteNamespace(String namespace) throws TechnicalLockException;
}
