/*
 * Supplies a SoftDataHashMap as the backing map of the inherited map storage and registers itself
 * as that map's key-removal listener. When the map reports removed keys, the matching entries in
 * keyToKeySet_map and their key sets are cleared too.
 */
package com.sap.vmc.cache.impl.spi.storage;

import com.sap.vmc.cache.exception.PluginException;
import com.sap.vmc.cache.spi.Pluggable;
import com.sap.vmc.util.collection.KeyRemovedListener;
import com.sap.vmc.util.collection.SoftDataHashMap;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Storage plugin based on implementation of {@link SoftDataHashMap}
 *  
 */
public class SoftHashMapStorage
	extends AbstractMapStorage
	implements KeyRemovedListener {
	private static final String STORAGE_NAME = "SoftHashMapStorage";
	private static final String STORAGE_DESCRIPTION =
		"Storage plugin based on SoftDataHashMap";

	 Map createStorageMap() {
		// Registering this instance as the listener is what routes the map's removals to
		// removedKey and removedKeys.
		SoftDataHashMap storage = new SoftDataHashMap();
		storage.addKeyRemovedListener(this);
		return storage;
	}  

	/**
	 * @see com.sap.vmc.cache.spi.Pluggable#getInstance()
	 */
	public Pluggable getInstance() throws PluginException {
		return new SoftHashMapStorage();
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
	 * @see com.sap.vmc.util.collection.KeyRemovedListener#removedKey(java.lang.Object)
	 */
	public synchronized void removedKey(Object key) {
		// Takes the key out of its set and drops its keyToKeySet_map entry; a key with no entry is
		// ignored.
		Set groupInfo = (Set) keyToKeySet_map.get(key);

		if (groupInfo != null) {
			groupInfo.remove(key);
			keyToKeySet_map.remove(key);
		}

	}

	/**
	 * @see com.sap.vmc.util.collection.KeyRemovedListener#removedKeys(java.util.Collection)
	 */
	public synchronized void removedKeys(Collection keys) {
		// Handles each key through removedKey; both methods lock this object, and the lock is
		// reentrant.
		Iterator keysIt = keys.iterator();

		while (keysIt.hasNext()) {
			removedKey(keysIt.next());
		}

	}

}
