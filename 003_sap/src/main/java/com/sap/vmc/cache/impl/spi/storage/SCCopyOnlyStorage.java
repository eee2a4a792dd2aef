/*
 * Stores each cache key as two copy-only shared closures: the cached object in dataDomain, and a
 * MetaData object holding user and system attribute maps in metaDomain. Every read returns
 * closure.copy(). The protected put variants all go through the private six-argument _put. It
 * writes the data closure when the object is non-null, then either writes a fresh MetaData or
 * merges one map into the stored one. It returns the closure sizes it wrote. Failures to share are
 * turned into WriteException.
 */
package com.sap.vmc.cache.impl.spi.storage;

import com.sap.vmc.cache.exception.CacheException;
import com.sap.vmc.cache.exception.WriteException;
import com.sap.vmc.cache.spi.Pluggable;
import com.sap.vmc.core.sharing.CopyOnlySharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;

import java.util.Map;

/**
 * Storage plugin based on implementation of {@link CopyOnlySharedClosure}
 *
 */

public class SCCopyOnlyStorage extends SCAbstractStorage {

	/**
	 * Both are constants, so every instance, including those made by getInstance, reports the same
	 * name and description.
	 */
	private static final String STORAGE_NAME        = "SCCopyOnlyStoragePlugin";
	private static final String STORAGE_DESCRIPTION = "Storage plugin based on copy-only shared closures";

	/**
	 * default constructor
	 */
	public SCCopyOnlyStorage() {
	}

	/**
	 * Constructs SCCopyOnlyStorage object with the specifies application
	 * context and the specified data domain name
	 *
	 * @param appContext application context name, cannot be null
	 * @param regDomain is the name of the data domain, cannot be null
	 */
	public SCCopyOnlyStorage(String appContext, String regDomain) {
		this.appContext = appContext;
		this.regDomain = regDomain;
	}

	/**
	 * @see com.sap.vmc.cache.spi.Pluggable#getInstance()
	 */
	public Pluggable getInstance() {
		// The new instance is built only from this one's appContext and regDomain.
		Pluggable instance = new SCCopyOnlyStorage(appContext, regDomain);

		return instance;
	}

	/**
	 * @see com.sap.vmc.cache.spi.Pluggable#getName()
	 */
	public String getName() {
		return STORAGE_NAME;
	}

	/**
	 * @see com.sap.vmc.cache.spi.Pluggable#getDescription()
	 */
	public String getDescription() {
		return STORAGE_DESCRIPTION;
	}

	/**
	 * 
	 * @see com.sap.vmc.cache.spi.Storage#getSize(String)
	 */

	public int getSize(String key) {
		if (key == null)
			throw new NullPointerException("The parameter \"key\" is null");

		// Reads the size of the data closure; the size of the attribute closure comes from
		// getAttributesSize, which looks in metaDomain.
		CopyOnlySharedClosure closure = dataDomain
			.getCopyOnlySharedClosure(key);

		return (closure.getSize());

	}

	/**
	 * 
	 * @see com.sap.vmc.cache.spi.Storage#invalidate(String)
	 */

	public int invalidate(String key) {
		if (key == null)
			throw new NullPointerException("The parameter \"key\" is null");

		CopyOnlySharedClosure closure = dataDomain
			.getCopyOnlySharedClosure(key);

		// Only the data closure is deleted, so the key's MetaData in metaDomain remains, unlike
		// _remove, which deletes both; the result is always 0.
		closure.delete();

		return 0;

	}

	/**
	 * 
	 * @see com.sap.vmc.cache.spi.Storage#get(String, boolean)
	 */

	public Object get(String key, boolean copy) {

		if (key == null)
			throw new NullPointerException("The parameter \"key\" is null");

		CopyOnlySharedClosure closure = dataDomain
			.getCopyOnlySharedClosure(key);

		// The copy flag is not consulted; every read from this storage returns closure.copy().
		Object retValue = closure.copy();

		return retValue;

	}

	/**
	 * 
	 * @see com.sap.vmc.cache.spi.Storage#getAttributes(String, boolean)
	 */

	public Map getAttributes(String key, boolean copy) {

		if (key == null)
			throw new NullPointerException("The parameter \"key\" is null");

		CopyOnlySharedClosure closure = metaDomain
			.getCopyOnlySharedClosure(key);

		// Both maps live in one MetaData, so reading the user attributes also copies the system
		// attributes; if copy() yields null, the result is a null map.
		MetaData metaData = (MetaData) closure.copy();
		Map retValue = null;

		if (metaData != null) {
			retValue = metaData.attributes;
		}

		return retValue;

	}

	/**
	 * 
	 * @see com.sap.vmc.cache.spi.Storage#getAttributesSize(String)
	 */

	public int getAttributesSize(String key) {

		CopyOnlySharedClosure closure = metaDomain
			.getCopyOnlySharedClosure(key);

		return (closure.getSize());

	}

	/**
	 * 
	 * @see com.sap.vmc.cache.spi.Storage#getSystemAttributes(String, boolean)
	 */

	public Map getSystemAttributes(String key, boolean copy) {
		if (key == null)
			throw new NullPointerException("The parameter \"key\" is null");

		CopyOnlySharedClosure closure = metaDomain
			.getCopyOnlySharedClosure(key);

		MetaData metaData = (MetaData) closure.copy();
		Map retValue = (metaData == null) ? null : metaData.sysAttributes;

		return retValue;

	}

	/**
	 * 
	 * @see com.sap.vmc.cache.impl.spi.storage.SCAbstractStorage#_put(String,java.lang.Object,java.util.Map,boolean)
	 */
	protected int[] _put(String key, Object cachedObject, Map attributes,
		boolean system) throws CacheException {
		// Exactly one flag is true. With system=false the map is merged in as user attributes,
		// with system=true as system attributes. The same map is therefore passed for both slots
		// and only the chosen slot is used.
		boolean insertAttr = !system;

		return _put(key, cachedObject, attributes, attributes, insertAttr,
			system);
	}

	/**
	 * @see com.sap.vmc.cache.impl.spi.storage.SCAbstractStorage#_putAttributes(String,java.util.Map,java.util.Map)
	 */
	protected int[] _putAttributes(String key, Map attributes, Map sysAttributes)
		throws CacheException {

		// Both flags are true, so any stored MetaData is replaced by a fresh one holding exactly
		// these two maps, and the data closure is left alone.
		return _put(key, null, attributes, sysAttributes, true, true);
	}

	/**
	 * @see com.sap.vmc.cache.impl.spi.storage.SCAbstractStorage#_putSystemAttributes(String,java.util.Map)
	 */
	protected int[] _putSystemAttributes(String key, Map sysAttributes)
		throws CacheException {

		// Only the system map is set; the merge path keeps the stored user attributes.
		return _put(key, null, null, sysAttributes, false, true);
	}

	/**
	 * @see com.sap.vmc.cache.impl.spi.storage.SCAbstractStorage#_remove(String)
	 */
	protected void _remove(String key) {

		CopyOnlySharedClosure closure = dataDomain
			.getCopyOnlySharedClosure(key);

		// The data closure is deleted first, then the metadata closure for the same key.
		closure.delete();
		closure = metaDomain.getCopyOnlySharedClosure(key);

		closure.delete();
	}

	/**
	 *  @see com.sap.vmc.cache.impl.spi.storage.SCAbstractStorage#_put(java.lang.String,java.lang.Object,java.util.Map,java.util.Map)
	 */
	protected int[] _put(String key, Object cachedObject, Map attributes,
		Map sysAttributes) throws CacheException {
		return _put(key, cachedObject, attributes, sysAttributes, true, true);
	}

	private int _put(String key, Object cachedObject) throws WriteException {
		try {

			CopyOnlySharedClosure closure = dataDomain
				.getCopyOnlySharedClosure(key);

			// A NotShareableException from create becomes a WriteException carrying the region,
			// key and object.
			closure.create(cachedObject);

			return closure.getSize();
		} catch (NotShareableException ex) {
			throw new WriteException(16, region,
				key, cachedObject, ex);
		}
	}

	private int _putAttributes(String key, MetaData metaData)
		throws WriteException {
		try {
			CopyOnlySharedClosure closure = metaDomain
				.getCopyOnlySharedClosure(key);

			closure.create(metaData);
			return closure.getSize();
		} catch (NotShareableException ex) {
			throw new WriteException(17,
				new Object[] { region, key, metaData.attributes,
					metaData.sysAttributes }, ex);
		}
	}

	private int[] _put(String key, Object cachedObject, Map attributes,
		Map sysAttributes, boolean insertAttr, boolean insertSysAttr)
		throws CacheException {
		// Slot 0 gets the data closure size and slot 1 the metadata closure size, with -1 marking
		// a part not written; slot 2 stays 0. Example: _putSystemAttributes(key, m) skips the data
		// and returns {-1, size of the metadata closure, 0}.
		int[] retValue = { -1, -1, 0 };

		// only save data if it's not null
		// data may be null, if we are associating meta data with
		// the cache key only
		if (cachedObject != null) {
			retValue[0] = _put(key, cachedObject);
		}

		// save meta data only if attributes or system attributes should be
		// inserted
		if (insertAttr || insertSysAttr) {
			MetaData metaData = null;

			if ((insertAttr == true) && (insertSysAttr == true)) {
				// With both maps supplied there is nothing to merge, so any stored MetaData is
				// discarded.
				metaData = new MetaData();
				metaData.attributes = attributes;
				metaData.sysAttributes = sysAttributes;
			} else {
				// need to merge meta data
				CopyOnlySharedClosure closure = metaDomain
					.getCopyOnlySharedClosure(key);
				// The stored MetaData is copied so that the map not being replaced survives. If
				// copy() yields null, a fresh MetaData is used, and the other map stays unset.
				metaData = (MetaData) closure.copy();

				if (metaData == null) {
					metaData = new MetaData();
				}

				if (insertAttr == true) {
					metaData.attributes = attributes;
				} else {
					metaData.sysAttributes = sysAttributes;
				}
			}

			// Metadata is written after the data, so if this write throws, the data closure
			// written above stays in place.
			retValue[1] = _putAttributes(key, metaData);
		}

		return retValue;
	}

}
