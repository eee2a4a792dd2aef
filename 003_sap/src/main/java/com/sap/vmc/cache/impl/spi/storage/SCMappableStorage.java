/*
 * Stores each cache key as two mappable shared closures: the cached object in dataDomain and a
 * MetaData with user and system attribute maps in metaDomain. Reads let the caller choose between
 * closure.copy() and closure.map() through the copy flag. All protected put variants funnel into
 * the private six-argument _put. It stores the object when non-null, then writes either a fresh
 * MetaData or one merged with the stored maps. It reports the written closure sizes in an int
 * array.
 */
package com.sap.vmc.cache.impl.spi.storage;

import com.sap.vmc.cache.exception.CacheException;
import com.sap.vmc.cache.exception.WriteException;
import com.sap.vmc.cache.spi.Pluggable;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;

import java.util.Map;

/**
 * Storage plugin based on implementation of
 * {@link com.sap.vmc.core.sharing.MappableSharedClosure}
 *  
 */
public class SCMappableStorage extends SCAbstractStorage {

	/**
	 * The name and description are fixed per class; instances from getInstance report the same
	 * ones.
	 */
	private static final String STORAGE_NAME = "SCMappableStoragePlugin";
	private static final String STORAGE_DESCRIPTION =
		"Storage plugin based "
			+ "on mappable shared closures";

	/**
	 * default constructor
	 */
	public SCMappableStorage() {
	}

	/**
	 * Constructs SCMappableStorage object with the specifies application
	 * context and the specified data domain name
	 * 
	 * @param appContext
	 *            application context name, cannot be null
	 * @param regDomain
	 *            is the name of the data domain, cannot be null
	 */
	public SCMappableStorage(String appContext, String regDomain) {
		this.appContext = appContext;
		this.regDomain = regDomain;
	}

	/**
	 * @see com.sap.vmc.cache.spi.Pluggable#getInstance()
	 */
	public Pluggable getInstance() {
		// Builds a separate instance from this one's appContext and regDomain.
		Pluggable instance = new SCMappableStorage(appContext, regDomain);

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
	 * @see com.sap.vmc.cache.spi.Storage#getSize(String)
	 */
	public int getSize(String key) {
		// Reports the size of the data closure; attribute sizes are read from metaDomain by
		// getAttributesSize.
		MappableSharedClosure closure =
			dataDomain.getMappableSharedClosure(key);
		int retValue;

		retValue = closure.getSize();

		return retValue;
	}

	/**
	 * @see com.sap.vmc.cache.spi.Storage#invalidate(java.lang.String)
	 */
	public int invalidate(String key) {
		MappableSharedClosure closure =
			dataDomain.getMappableSharedClosure(key);

		// Deletes the data closure alone, leaving the key's MetaData in metaDomain; _remove
		// deletes both. Always returns 0.
		closure.delete();

		return 0;
	}

	/**
	 * @see com.sap.vmc.cache.spi.Storage#get(java.lang.String, boolean)
	 */
	public Object get(String key, boolean copy) {
		MappableSharedClosure closure =
			dataDomain.getMappableSharedClosure(key);
		Object retValue;

		// copy=true returns closure.copy(), and copy=false returns closure.map().
		retValue = (copy) ? closure.copy() : closure.map();

		return retValue;
	}

	/**
	 * @see com.sap.vmc.cache.spi.Storage#getAttributes(java.lang.String,
	 *      boolean)
	 */
	public Map getAttributes(String key, boolean copy) {
		MappableSharedClosure closure =
			metaDomain.getMappableSharedClosure(key);
		// The copy flag picks how the whole MetaData is fetched, system attributes included; a
		// null MetaData gives a null map.
		MetaData metaData = (copy) ? (MetaData) closure.copy() : (MetaData) closure.map();
		Map retValue = null;

		if (metaData != null) {
			retValue = metaData.attributes;
		}

		return retValue;
	}

	/**
	 * @see com.sap.vmc.cache.spi.Storage#getAttributesSize(String)
	 */
	public int getAttributesSize(String key) {
		MappableSharedClosure closure =
			metaDomain.getMappableSharedClosure(key);

		return (closure.getSize());
	}

	/**
	 * @see com.sap.vmc.cache.spi.Storage#getSystemAttributes(java.lang.String,
	 *      boolean)
	 */
	public Map getSystemAttributes(String key, boolean copy) {
		MappableSharedClosure closure =
			metaDomain.getMappableSharedClosure(key);
		MetaData metaData = (copy) ? (MetaData) closure.copy() : (MetaData) closure.map();

		// Same lookup as getAttributes, but returns the system map from the MetaData.
		return (metaData == null) ? null : metaData.sysAttributes;
	}

	/**
	 * @see com.sap.vmc.cache.impl.spi.storage.SCAbstractStorage#_putSystemAttributes(java.lang.String,
	 *      java.util.Map)
	 */
	protected int[] _putSystemAttributes(String key, Map sysAttributes)
		throws CacheException {
		// Sets only the system map; the merge path in _put keeps the stored user attributes.
		return _put(key, null, null, sysAttributes, false, true);
	}

	/**
	 * @see com.sap.vmc.cache.impl.spi.storage.SCAbstractStorage#_putAttributes(java.lang.String,
	 *      java.util.Map, java.util.Map)
	 */
	protected int[] _putAttributes(
		String key,
		Map attributes,
		Map sysAttributes)
		throws CacheException {
		// Both flags are true, so the stored MetaData is replaced outright and the data closure is
		// not touched.
		return _put(key, null, attributes, sysAttributes, true, true);
	}

	/**
	 * @see com.sap.vmc.cache.impl.spi.storage.SCAbstractStorage#_remove(java.lang.String)
	 */
	protected void _remove(String key) {
		MappableSharedClosure closure =
			dataDomain.getMappableSharedClosure(key);

		// Deletes the data closure, then looks up and deletes the metadata closure under the same
		// key.
		closure.delete();
		closure = metaDomain.getMappableSharedClosure(key);

		closure.delete();
	}

	/**
	 * @see com.sap.vmc.cache.impl.spi.storage.SCAbstractStorage#_put(java.lang.String,
	 *      java.lang.Object, java.util.Map, java.util.Map)
	 */
	protected int[] _put(
		String key,
		Object cachedObject,
		Map attributes,
		Map sysAttributes)
		throws CacheException {
		return _put(key, cachedObject, attributes, sysAttributes, true, true);
	}

	/**
	 * @see com.sap.vmc.cache.impl.spi.storage.SCAbstractStorage#_put(java.lang.String,
	 *      java.lang.Object, java.util.Map, boolean)
	 */
	protected int[] _put(
		String key,
		Object cachedObject,
		Map attributes,
		boolean system)
		throws CacheException {
		// Exactly one flag ends up true. The map becomes user attributes when system is false and
		// system attributes when system is true. It is passed in both slots because the merge
		// branch reads only the chosen one.
		boolean insertAttr = !system;

		return _put(
			key,
			cachedObject,
			attributes,
			attributes,
			insertAttr,
			system);
	}

	private int _put(String key, Object cachedObject) throws WriteException {
		try {
			MappableSharedClosure closure =
				dataDomain.getMappableSharedClosure(key);

			// A NotShareableException from create is rethrown as WriteException with the region,
			// key and object.
			closure.create(cachedObject);

			return closure.getSize();
		} catch (NotShareableException ex) {
			throw new WriteException(
				16,
				new Object[] { region, key, cachedObject },
				ex);
		}
	}

	private int _putAttributes(String key, MetaData metaData)
		throws WriteException {
		try {
			MappableSharedClosure closure =
				metaDomain.getMappableSharedClosure(key);

			closure.create(metaData);

			return closure.getSize();

		} catch (NotShareableException ex) {
			throw new WriteException(
				17,
				new Object[] {
					region,
					key,
					metaData.attributes,
					metaData.sysAttributes },
				ex);
		}
	}

	private int[] _put(
		String key,
		Object cachedObject,
		Map attributes,
		Map sysAttributes,
		boolean insertAttr,
		boolean insertSysAttr)
		throws CacheException {
		// Index 0 takes the data closure size, index 1 the metadata closure size, and -1 means
		// that part was skipped; index 2 stays 0. Example: a put with a null object and
		// system=false yields {-1, metadata size, 0}.
		int[] retValue = { -1, -1, 0 };

		// only save data if it's not null
		// data may be null, if we are associating meta data with
		// the cache key only
		if (cachedObject != null) {
			retValue[0] = _put(key, cachedObject);
		}

		// save meta data only if attributes or system attributes should be
		// inserted
		if ((insertAttr) || (insertSysAttr)) {
			MetaData metaData = null;

			if ((insertAttr == true) && (insertSysAttr == true)) {
				// Both maps are supplied, so a fresh MetaData replaces whatever was stored.
				metaData = new MetaData();
				metaData.attributes = attributes;
				metaData.sysAttributes = sysAttributes;
			} else {
				// need to merge meta data
				MappableSharedClosure closure =
					metaDomain.getMappableSharedClosure(key);
				// The merge always reads through copy(), never map(), then replaces one map. If
				// copy() yields null, a new MetaData is started and the other map stays unset.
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

			// Written after the data, so a failure here leaves the data closure from above in
			// place.
			retValue[1] = _putAttributes(key, metaData);
		}

		return retValue;
	}
}
