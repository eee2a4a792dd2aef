package com.sap.vmc.cache.impl.spi.storage;

import com.sap.vmc.cache.core.RegionScope;
import com.sap.vmc.cache.exception.CacheException;
import com.sap.vmc.cache.exception.GroupNotExistsException;
import com.sap.vmc.cache.exception.PluginException;
import com.sap.vmc.cache.spi.PluginContext;
import com.sap.vmc.cache.spi.storage.StoragePlugin;
import com.sap.vmc.logging.Location;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Abstract base-class for in-memory storages.
 */
public abstract class AbstractMapStorage implements Serializable, StoragePlugin {

    /** The tracer */
    private static final Location location = Location.getLocation(AbstractMapStorage.class);

    /** name of groups system-attribute */
    private static final String GROUP_NAME_ATTRIBUTE = "group";

    /** name of this region */
    protected String region;

    /** GLOBAL name of this instance */
    private String globalName;

    /** backend storage-map containing a map of key->storageValue entries */
    private transient Map storage;

    /** manages the set of key belonging to a group */
    private HashMap groupToKeySet_map;

    /** maps each key to the key set of the group it belongs to */
    protected HashMap keyToKeySet_map;

    /** the unmodifiable wrapping entry-set */
    private transient Set wrappingEntrySet;

    /** the unmodifiable wrapping values */
    private transient Collection wrappingValues;

    /** @return backend storage-map to use */
    abstract Map createStorageMap();

    // ////////////////////////////////////////////////////////////////////
    // LIFECYCLE METHODS
    // ////////////////////////////////////////////////////////////////////

    /** {@inheritDoc} */
    public void setPluginContext(PluginContext context) {
        // just store the name of the region
        region = context.getRegionName();
    }

    /** {@inheritDoc} */
    public void init(String gName, Properties props) throws PluginException {
        // store the GLOBAL name
        globalName = gName;
    }

    /** {@inheritDoc} */
    public void start() throws PluginException {
        // if we don't have a storage, create one
        if (storage == null) {

            // create the storage-map
            storage = createStorageMap();

            // create the helper-maps and the group _Default-group
            groupToKeySet_map = new HashMap();
            // Each value here is the same Set object stored in groupToKeySet_map for the key's
            // group, not a copy, so a key can be dropped from its group without knowing the group
            // name.
            keyToKeySet_map = new HashMap();
            // "_Default" is registered at start so that puts without system attributes always find
            // their group. getGroupSet hides it from callers.
            groupToKeySet_map.put("_Default", new HashSet());

            // ensure wrappingEntrySet and wrappingValues get re-created
            wrappingEntrySet = null;
            wrappingValues = null;
        }
    }

    /** {@inheritDoc} */
    public void stop() {
        // nothing to do here
    }

    /** {@inheritDoc} */
    public synchronized void shutdown() {

        // clear all helper-maps
        storage.clear();
        // After shutdown, the put methods fail with a CacheException, while exists, get, size and
        // isEmpty report an empty storage.
        storage = null;
        groupToKeySet_map.clear();
        groupToKeySet_map = null;
        keyToKeySet_map.clear();
        keyToKeySet_map = null;
        wrappingEntrySet = null;
    }

    // ////////////////////////////////////////////////////////////////////
    // PUT METHODS
    // ////////////////////////////////////////////////////////////////////

    /** {@inheritDoc} */
    public int[] put(String key, Object cachedObject) throws CacheException {
        // preconditions
        if (key == null) {
            throw new NullPointerException("key");
        }
        if (cachedObject == null) {
            throw new NullPointerException("cachedObject");
        }
        //check for map
        if (storage == null) {
            throw new CacheException(new NullPointerException("storage"));
        }
        // if key is already present ...
        Object hardRef = storage.get(key);
        if (hardRef != null) {
            // An existing key is given the "_Default" group here. If it sat in another group,
            // updateKey moves it back to "_Default" and rewrites its group attribute. Its
            // attributes are kept, because ovwrAttrs is false.
            updateKey(key, "_Default", cachedObject, null, false, null, (StorageValue)hardRef);
        } else {
            putNewKey(key, "_Default", cachedObject, null, null);
        }

        return new int[] { -1, -1, 0 };
    }

    /** {@inheritDoc} */
    public int[] put(String key, Object cachedObject, Map attributes, Map sysAttributes) throws CacheException {
        // preconditions
        if (key == null) {
            throw new NullPointerException("key");
        }
        if (cachedObject == null) {
            throw new NullPointerException("cachedObject");
        }
        if (sysAttributes == null) {
            throw new NullPointerException("sysAttributes");
        }
        //check for map
        if (storage == null) {
            throw new CacheException(new NullPointerException("storage"));
        }
        // if key is already present ...
        Object hardRef = storage.get(key);
        if (hardRef != null) {
            // With group null, the target group is read from the "group" entry of sysAttributes.
            // The attributes are replaced, and a null map clears them because ovwrAttrs is true.
            updateKey(key, null, cachedObject, attributes, true, sysAttributes, (StorageValue)hardRef);
        } else {
            putNewKey(key, null, cachedObject, attributes, sysAttributes);
        }

        return new int[] { 1, 1, 0 };
    }

    /** {@inheritDoc} */
    public int[] put(String key, Object cachedObject, Map attributes, boolean system) throws CacheException {
        // preconditions
        if (key == null) {
            throw new NullPointerException("key");
        }
        if (cachedObject == null) {
            throw new NullPointerException("cachedObject");
        }
        if (system && (attributes == null)) {
            throw new NullPointerException("system attributes");
        }
        //check for map
        if (storage == null) {
            throw new CacheException(new NullPointerException("storage"));
        }
        // if key is already present ...
        Object hardRef = storage.get(key);
        if (hardRef != null) {
            if (system) {
                // With system set, the attributes argument is treated as the system attributes, so
                // it must carry a "group" entry. The user attributes of the existing entry stay
                // untouched.
                updateKey(key, null, cachedObject, null, false, attributes, (StorageValue)hardRef);
            } else {
                // A non-system put moves the key into "_Default" and overwrites its attributes,
                // clearing them when attributes is null.
                updateKey(key, "_Default", cachedObject, attributes, true, null, (StorageValue)hardRef);
            }
        } else {
            if (system) {
                putNewKey(key, null, cachedObject, null, attributes);
            } else {
                putNewKey(key, "_Default", cachedObject, attributes, null);
            }
        }

        return new int[] { 1, 1, 0 };
    }

    /** {@inheritDoc} */
    public int[] putAttributes(String key, Map attributes) throws CacheException {
        // preconditions
        if (key == null) {
            throw new NullPointerException("key");
        }
        //check for map
        if (storage == null) {
            throw new CacheException(new NullPointerException("storage"));
        }
        // if key is already present ...
        Object hardRef = storage.get(key);
        if (hardRef != null) {
            // cachedObject is null, so updateKey keeps the stored object and only replaces the
            // attributes. Like the other non-system puts, this also moves the key back into
            // "_Default".
            updateKey(key, "_Default", null, attributes, true, null, (StorageValue)hardRef);
        } else {
            // A new key gets an entry with a null cachedObject. exists reports false for it until
            // an object is put.
            putNewKey(key, "_Default", null, attributes, null);
        }

        return new int[] { 1, 1, 0 };
    }

    /** {@inheritDoc} */
    public int[] putSystemAttributes(String key, Map sysAttributes) throws CacheException {
        // preconditions
        if (key == null) {
            throw new NullPointerException("key");
        }
        //check for map
        if (storage == null) {
            throw new CacheException(new NullPointerException("storage"));
        }
        // if key is already present ...
        Object hardRef = storage.get(key);
        if (hardRef != null) {
            if (sysAttributes == null) {
                // A null sysAttributes map on an existing key is replaced by one holding only the
                // "_Default" group. The key is therefore moved into "_Default", and all other
                // system attributes are dropped.
                sysAttributes = new HashMap();
                sysAttributes.put(GROUP_NAME_ATTRIBUTE, "_Default");
            }
            updateKey(key, null, null, null, false, sysAttributes, (StorageValue)hardRef);
        } else {
            // For a new key, the group is fixed to "_Default", so a non-null sysAttributes map
            // must name "_Default" as its group, or putNewKey throws IllegalArgumentException.
            putNewKey(key, "_Default", null, null, sysAttributes);
        }

        return new int[] { 1, 1, 0 };
    }

    /** {@inheritDoc} */
    public int[] putAttributes(String key, Map attributes, Map sysAttributes) throws CacheException {
        // preconditions
        if (key == null) {
            throw new NullPointerException("key");
        }
        //check for map
        if (storage == null) {
            throw new CacheException(new NullPointerException("storage"));
        }
        // if key is already present ...
        Object hardRef = storage.get(key);
        if (hardRef != null) {
            if (sysAttributes == null) {
                sysAttributes = new HashMap();
                sysAttributes.put(GROUP_NAME_ATTRIBUTE, "_Default");
            }
            updateKey(key, null, null, attributes, true, sysAttributes, (StorageValue)hardRef);
        } else {
            // Here the group comes only from sysAttributes, so a new key with a null sysAttributes
            // map reaches the groupToKeySet_map lookup with a null group.
            putNewKey(key, null, null, attributes, sysAttributes);
        }

        return new int[] { 1, 1, 0 };
    }

    /**
     * @param key
     *            the key whose associated value is to be inserted
     * @param group
     *            may be NULL when sysAttributes given, otherwise must match their group attribute
     * @param cachedObject
     *            may be NULL
     * @param attributes
     *            may be NULL
     * @param sysAttributes
     *            must be NOT NULL when group is NULL
     * @throws GroupNotExistsException
     *             when group does not exist
     */
    private synchronized void putNewKey(String key, String group, Object cachedObject, Map attributes, Map sysAttributes) throws CacheException {
        // check for old data
        Set groupsKeys = (Set)keyToKeySet_map.get(key);
        // Drop any membership left over from earlier data for this key before it is placed in its
        // new group, so that it never sits in two key sets.
        if (groupsKeys != null) {
            groupsKeys.remove(key);
            keyToKeySet_map.remove(key);
        }
        // create an associated entry
        StorageValue val = new StorageValue();
        val.cachedObject = cachedObject;
        if (attributes != null) {
            val.attributes = new HashMap(attributes);
        }
        // update the system attributes with the latest group
        if (sysAttributes != null) {
            // The maps passed in are copied, so later changes by the caller do not reach the
            // stored entry.
            val.sysAttributes = new HashMap(sysAttributes);
            // check the group parameter
            String groupAttr = (String)sysAttributes.get(GROUP_NAME_ATTRIBUTE);
            // Every stored entry must carry a "group" system attribute. updateKey reads it back as
            // oldGroup and calls equals on it.
            if (groupAttr == null) {
                throw new IllegalArgumentException("No group attribute specified in system attributes");
            }
            if (group == null) {
                group = groupAttr;
            } else {
                if (!group.equals(groupAttr)) {
                    throw new IllegalArgumentException("Group system attribute does not match group");
                }
            }

        } else {
            // no sysAttributes given, generate one with the given group-name
            val.sysAttributes = new HashMap();
            // Without system attributes, the group name passed by the caller becomes the only
            // system attribute. For example, put(key, obj) stores {group=_Default}.
            val.sysAttributes.put(GROUP_NAME_ATTRIBUTE, group);
        }

        // get group
        Set groupInfo = (Set)groupToKeySet_map.get(group);
        if (groupInfo == null) {
            // Every argument check happens before the storage is touched, so an unknown group
            // leaves no new entry behind.
            throw new GroupNotExistsException(18, region, group);
        }

        // store the stuff
        storage.put(key, val);
        groupInfo.add(key);
        keyToKeySet_map.put(key, groupInfo);
    }

    /**
     * @param key
     *            the key whose associated value is to be inserted
     * @param group
     *            may be NULL when sysAttributes given, otherwise must match their group attribute
     * @param cachedObject
     *            may be NULL for attributes only update
     * @param attributes
     *            may be NULL if not existing for the key before
     * @param ovwrAttrs
     *            overwrite attributes
     * @param sysAttributes
     *            must be NOT NULL when group is NULL
     * @throws GroupNotExistsException
     *             when specified group does not exist
     */
    private synchronized void updateKey(String key, String group, Object cachedObject, Map attributes, boolean ovwrAttrs, Map sysAttributes, StorageValue oldVal)
            throws CacheException {

        // The put methods only call this for a value they just read from storage, so a null here
        // means an inconsistent entry.
        if (oldVal == null) {
            throw new IllegalStateException("value of key " + key + " is null!");
        }
        if (oldVal.sysAttributes == null) {
            throw new IllegalStateException("sysAttributes of key " + key + " = null!");
        }
        String oldGroup = (String)oldVal.sysAttributes.get(GROUP_NAME_ATTRIBUTE);

        // update the system attributes with the latest group, if necessary
        if (sysAttributes != null) {
            // check the group parameter
            String groupAttr = (String)sysAttributes.get(GROUP_NAME_ATTRIBUTE);
            if (groupAttr == null) {
                throw new IllegalArgumentException("No group attribute specified in system attributes");
            }
            if (group == null) {
                group = groupAttr;
            } else {
                if (!group.equals(groupAttr)) {
                    throw new IllegalArgumentException("Group system attribute does not match group");
                }
            }

        }

        // oldGroup is the receiver of equals, so it must never be null. putNewKey guarantees this
        // by always writing the "group" attribute.
        if (!(oldGroup.equals(group))) {

            // The key leaves its old group's key set before the new group is looked up.
            Set groupInfo = (Set)groupToKeySet_map.get(oldGroup);
            groupInfo.remove(key);

            // get the new group
            groupInfo = (Set)groupToKeySet_map.get(group);
            if (groupInfo == null) {
                throw new GroupNotExistsException(18, region, group);
            }

            // put the key into the new group
            groupInfo.add(key);
            keyToKeySet_map.put(key, groupInfo);

            // update the group attribute
            if (sysAttributes == null) {
                // When only a group was given, the group attribute is patched in place so the
                // other system attributes survive. When sysAttributes is given, the whole map is
                // replaced a few lines below.
                oldVal.sysAttributes.put(GROUP_NAME_ATTRIBUTE, group);
            }
        }

        // put the attributes
        if ((attributes != null) || (ovwrAttrs)) {
            // With ovwrAttrs true, a null attributes map clears the stored attributes. With
            // ovwrAttrs false, a null map keeps them.
            oldVal.attributes = (attributes == null) ? null : new HashMap(attributes);
        }
        if (sysAttributes != null) {
            oldVal.sysAttributes = new HashMap(sysAttributes);
        }

        if (cachedObject != null) {
            // A null cachedObject means an update of attributes only, so the stored object is
            // kept.
            oldVal.cachedObject = cachedObject;
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // GET METHODS - EXISTS
    // ////////////////////////////////////////////////////////////////////

    /** {@inheritDoc} */
    public synchronized boolean exists(String key) {

        // preconditions
        if (key == null) {
            throw new NullPointerException("key");
        }
        if (storage == null) {
            return false;
        }

        // get the stuff
        StorageValue val = (StorageValue)storage.get(key);
        if (val == null) {
            return false;
        }
        // return "TRUE" when cachedObject not null
        return (val.cachedObject != null);
    }

    /** {@inheritDoc} */
    public synchronized boolean exists(String group, String key) {
        // preconditions
        if (group == null) {
            throw new NullPointerException("group");
        }
        if (key == null) {
            throw new NullPointerException("key");
        }

        // return FALSE when key is not existing
        if (!exists(key)) {
            return false;
        }

        // get the group
        Set groupInfo = (Set)groupToKeySet_map.get(group);
        if (groupInfo == null) {
            return false;
        }

        // look if key is in the group
        if (!(groupInfo.contains(key))) {
            return false;
        }

        return true;
    }

    /** {@inheritDoc} */
    public synchronized boolean isEmpty() {
        if (storage == null) {
            return true;
        } else {
            return storage.isEmpty();
        }
    }

    /** {@inheritDoc} */
    public synchronized boolean isEmpty(String group) {

        // preconditions
        if (group == null) {
            throw new NullPointerException("group");
        }

        // get group
        Set groupInfo = (Set)groupToKeySet_map.get(group);
        if (groupInfo == null) {
            return true;
        }

        // update the group involved
        updateGroup(groupInfo);

        // return the information
        return groupInfo.isEmpty();
    }

    // ////////////////////////////////////////////////////////////////////
    // GET METHODS - VALUES, ATTRIBUTES, etc
    // ////////////////////////////////////////////////////////////////////

    /** {@inheritDoc} */
    public synchronized Object get(String key, boolean copy) {
        // preconditions
        if (key == null) {
            throw new NullPointerException("key");
        }
        if (storage == null) {
            return null;
        }

        // get
        Object entry = storage.get(key);
        if (entry == null) {
            return null;
        } else {
            // return the cachedObject
            return ((StorageValue)entry).cachedObject;
        }
    }

    /** {@inheritDoc} */
    public synchronized Object get(String group, String key, boolean copy) {
        // preconditions
        if (group == null) {
            throw new NullPointerException("group");
        }
        if (key == null) {
            throw new NullPointerException("key");
        }

        // get the object
        Object result = get(key, copy);

        if (result != null) {
            // get the group
            Set groupInfo = (Set)groupToKeySet_map.get(group);
            if (groupInfo == null) {
                return null;
            }

            // look if key is in the group
            if (groupInfo.contains(key) == false) {
                return null;
            }
        } else if (!storage.containsKey(key)) {
            // remove this key from the key set of its group once it has left the storage
            Set groupInfo = (Set)keyToKeySet_map.get(key);
            if (groupInfo != null) {
                groupInfo.remove(key);
            }
        }

        return result;
    }

    /** {@inheritDoc} */
    public synchronized Map getAttributes(String key, boolean copy) {
        // preconditions
        if (key == null) {
            throw new NullPointerException("key");
        }
        if (storage == null) {
            return null;
        }

        // get the value
        StorageValue value = (StorageValue)storage.get(key);
        if (value == null) {
            return null;
        } else {
            // get the attributes-map
            Map resultMap = value.attributes;

            // copy if needed
            if ((resultMap != null) && (copy)) {
                try {
                    // The copy is made with the same Map class through its public no-argument
                    // constructor. If that fails, the failure is traced and the stored map itself
                    // is returned instead of a copy.
                    Map resultCopy = (Map)resultMap.getClass().newInstance();
                    resultCopy.putAll(resultMap);
                    resultMap = resultCopy;
                } catch (Exception e) {
                    location.traceThrowableT(100, "Copying the map fail.", e);
                }
            }

            return resultMap;
        }
    }

    /** {@inheritDoc} */
    public synchronized Map getAttributes(String group, String key, boolean copy) {
        // preconditions
        if (group == null) {
            throw new NullPointerException("group");
        }
        if (key == null) {
            throw new NullPointerException("key");
        }

        // get the group
        Set groupInfo = (Set)groupToKeySet_map.get(group);
        if (groupInfo == null) {
            return null;
        }

        // look if key is in the group
        if (groupInfo.contains(key) == false) {
            return null;
        }

        return getAttributes(key, copy);
    }

    /** {@inheritDoc} */
    public synchronized Map getSystemAttributes(String key, boolean copy) {
        // preconditions
        if (key == null) {
            throw new NullPointerException("key");
        }
        if (storage == null) {
            return null;
        }

        // get the value
        Object entryOb = storage.get(key);
        if (entryOb == null) {
            return null;
        }
        Map resultMap = ((StorageValue)entryOb).sysAttributes;

        // copy if needed
        if ((resultMap != null) && (copy)) {
            try {
                Map resultCopy = (Map)resultMap.getClass().newInstance();
                resultCopy.putAll(resultMap);
                resultMap = resultCopy;
            } catch (Exception e) {
                location.traceThrowableT(100, "Copying the map fail.", e);
            }
        }

        return resultMap;
    }

    // ////////////////////////////////////////////////////////////////////
    // MISC STUFF
    // ////////////////////////////////////////////////////////////////////

    /** {@inheritDoc} */
    public int evict(String key) {
        if (key == null) {
            throw new NullPointerException("key");
        }

        // Eviction is the same as removal here and always returns 0.
        return remove(key);
    }

    /** {@inheritDoc} */
    public Object transport(Object cachedObject) {
        if (cachedObject == null) {
            throw new NullPointerException("cachedObject");
        }

        // Always null for any non-null object; this storage has nothing to transport.
        return null;
    }

    /** {@inheritDoc} */
    public Object recreateTransported(Object transportable) {
        if (transportable == null) {
            throw new NullPointerException("transportable");
        }

        // The value is passed back unchanged.
        return transportable;
    }

    /** {@inheritDoc} */
    public int getSize(String key) {
        if (exists(key)) {
            // Returns 1 or -1 only, depending on whether the key has a non-null object; no real
            // size is computed.
            return 1;
        } else {
            return -1;
        }
    }

    /** {@inheritDoc} */
    public int getAttributesSize(String key) {
        // preconditions
        if (key == null) {
            throw new NullPointerException("key");
        }
        if (exists(key)) {
            return 1;
        } else {
            return -1;
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // INVALIDATE
    // ////////////////////////////////////////////////////////////////////

    /** {@inheritDoc} */
    public synchronized int invalidate() {
        if (storage != null) {
            // access all entries after each other
            Iterator theVals = storage.values().iterator();
            while (theVals.hasNext()) {
                Object val = theVals.next();
                if (val != null) {
                    // invalidate the entry
                    ((StorageValue)val).cachedObject = null;
                }
            }
        }

        return 0;
    }

    /** {@inheritDoc} */
    public synchronized int invalidate(String key) {
        // preconditions
        if (key == null) {
            throw new NullPointerException("key");
        }

        // get data
        if (storage != null) {
            Object entryOb = storage.get(key);
            if (entryOb != null) {
                // invalidate the entry
                ((StorageValue)entryOb).cachedObject = null;
            }
        }

        return 0;
    }

    /** {@inheritDoc} */
    public synchronized int invalidateGroup(String group) {
        // preconditions
        if (group == null) {
            throw new NullPointerException("group");
        }

        // get the group
        Set groupInfo = (Set)groupToKeySet_map.get(group);
        if (groupInfo == null) {
            return 0;
        }

        // access all entries after each other
        Iterator theKeys = groupInfo.iterator();
        while (theKeys.hasNext()) {
            Object key = theKeys.next();
            // Keys in a group's key set may be missing from storage, so a null entry is skipped.
            Object entryOb = storage.get(key);
            if (entryOb != null) {
                // invalidate the entry
                ((StorageValue)entryOb).cachedObject = null;
            }
        }

        return 0;
    }

    /** {@inheritDoc} */
    public synchronized int invalidate(String group, String key) {
        // preconditions
        if (group == null) {
            throw new NullPointerException("group");
        }
        if (key == null) {
            throw new NullPointerException("key");
        }

        // get the group
        Set groupInfo = (Set)groupToKeySet_map.get(group);
        if (groupInfo == null) {
            return 0;
        }

        // check if the key is inside the given group
        if (groupInfo.contains(key) == false) {
            return 0;
        }

        // get data and invalidate
        Object entryOb = storage.get(key);
        if (entryOb != null) {
            // invalidate the entry
            ((StorageValue)entryOb).cachedObject = null;
        }

        return 0;
    }

    /** {@inheritDoc} */
    public void flush() throws CacheException {
        // nothing to do here
    }

    // ////////////////////////////////////////////////////////////////////
    // KEYSET METHODS
    // ////////////////////////////////////////////////////////////////////

    /** {@inheritDoc} */
    public synchronized Set keySet() {
        if (storage == null) {
            throw new IllegalStateException("Not initialized!");
        }
        // return an immutable copy of the keys
        return Collections.unmodifiableSet(new HashSet(storage.keySet()));
    }

    /** {@inheritDoc} */
    public synchronized Set keySet(String group) {
        // preconditions
        if (group == null) {
            throw new NullPointerException("group");
        }

        // get group
        Set groupInfo = (Set)groupToKeySet_map.get(group);
        if (groupInfo == null) {
            return Collections.unmodifiableSet(new HashSet());
        }

        // update the group involved
        updateGroup(groupInfo);

        // create a wrapping immutable
        return Collections.unmodifiableSet(new HashSet(groupInfo));
    }

    // ////////////////////////////////////////////////////////////////////
    // ENTRYSET
    // ////////////////////////////////////////////////////////////////////

    /** {@inheritDoc} */
    public synchronized Set entrySet() {
        if (wrappingEntrySet == null) {
            // create a new one and internally store it in wrappingEntrySet AND
            // externally return an immutable
            wrappingEntrySet = new WrappingEntrySet(storage.keySet());
        }
        // return the immutable wrapping
        return Collections.unmodifiableSet(new HashSet(wrappingEntrySet));
    }

    /** {@inheritDoc} */
    public synchronized Set entrySet(String group) {
        if (group == null)
        {
            throw new NullPointerException("group");
        }

        Set groupInfo = (Set)groupToKeySet_map.get(group);
        if (groupInfo == null) {
            return Collections.unmodifiableSet(new HashSet());
        }

        updateGroup(groupInfo);
        // return an wrapping unmodifiable entry-set
        return Collections.unmodifiableSet(new HashSet(new WrappingEntrySet(groupInfo)));
    }

    /**
     * a modifiable WrappingEntry set <b>ONLY</b> used internally to make immutables from
     */
    private class WrappingEntrySet extends AbstractSet {

        private Set keySet;

        public WrappingEntrySet(Set keySet) {
            this.keySet = keySet;
        }

        public int size() {
            // There is no cached size; the elements are counted by a full iteration.
            int size = 0;
            Iterator it = iterator();
            while (it.hasNext()) {
                size++;
                it.next();
            }

            return size;
        }

        public Iterator iterator() {

            return new Iterator() {
                Iterator internalIterator = keySet.iterator();

                public void remove() {
                    throw new UnsupportedOperationException();
                }

                public boolean hasNext() {
                    return internalIterator.hasNext();
                }

                public Object next() {
                    Object key = internalIterator.next();
                    // A key without a storage entry or object yields an Entry whose value is null.
                    StorageValue storageVal = (StorageValue)storage.get(key);
                    Object val = (storageVal == null ? null : storageVal.cachedObject);
                    return new Entry(key, val);
                }
            };

        }

        public void clear() {
            throw new UnsupportedOperationException();
        }

        public boolean add(Object o) {
            throw new UnsupportedOperationException();
        }

    };

    // ////////////////////////////////////////////////////////////////////
    // VALUES
    // ////////////////////////////////////////////////////////////////////

    /** {@inheritDoc} */
    public synchronized Collection values() {
        if (wrappingValues == null) {
            // create a new one and internally store it in wrappingValues AND
            // externally return an immutable
            wrappingValues = new WrappingValues(storage.keySet());
        }

        // return the immutable wrapping
        return Collections.unmodifiableCollection(new ArrayList(wrappingValues));
    }

    /** {@inheritDoc} */
    public synchronized Collection values(String group) {
        if (group == null)
        {
            throw new NullPointerException("group");
        }

        Set groupInfo = (Set)groupToKeySet_map.get(group);
        if (groupInfo == null)
        {
            // For an unknown group, the empty list returned is modifiable, unlike the other
            // results of this method.
            return new ArrayList();
        }

        updateGroup(groupInfo);
        // return an wrapping unmodifiable collection of values
        return Collections.unmodifiableCollection(new ArrayList(new WrappingValues(groupInfo)));
    }

    /**
     * a modifiable WrappedValues set <b>ONLY</b> used internally to make immutables from
     */
    private class WrappingValues extends AbstractCollection {

        private Set keySet;

        public WrappingValues(Set keySet) {
            this.keySet = keySet;
        }

        public int size() {
            int size = 0;
            Iterator it = iterator();
            while (it.hasNext()) {
                size++;
                it.next();
            }

            return size;
        }

        public Iterator iterator() {

            return new Iterator() {
                Iterator internalIterator = keySet.iterator();

                public void remove() {
                    throw new UnsupportedOperationException();
                }

                public boolean hasNext() {
                    return internalIterator.hasNext();
                }

                public Object next() {
                    Object key = internalIterator.next();
                    StorageValue storageVal = (StorageValue)storage.get(key);
                    Object val = (storageVal == null ? null : storageVal.cachedObject);
                    return val;
                }
            };

        }

        public void clear() {
            throw new UnsupportedOperationException();
        }

        public boolean add(Object o) {
            throw new UnsupportedOperationException();
        }

    };

    /** Utility class for Entry impl in entrySet and subsets */
    public static class Entry implements Map.Entry {

        private Object key;

        private Object val;

        public Entry(Object key, Object value) {
            this.key = key;
            this.val = value;
        }

        public Object getKey() {
            return key;
        }

        public Object getValue() {
            return val;
        }

        public Object setValue(Object value) {
            throw new UnsupportedOperationException();
        }

        public boolean equals(Object o) {
            if (o == null) {
                return false;
            } else if (o == this) {
                return true;
            } else if (o.getClass().equals(this.getClass())) {
                Entry otherEntry = (Entry)o;
                return (((key == null && otherEntry.key == null) || (key != null && key.equals(otherEntry.key))) && ((val == null && otherEntry.val == null) || (val != null && val
                        .equals(otherEntry.val))));
            }

            return false;
        }

        public int hashCode() {
            // This is the java.util.Map.Entry hash formula, key hash XOR value hash, with 0 for
            // null. For example, a null key with a null value hashes to 0.
            return (key == null ? 0 : key.hashCode()) ^ (val == null ? 0 : val.hashCode());
        }

        public String toString() {
            return "" + key + "=" + val;
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // GROUP METHODS - but mixed with EXISTS, REMOVE and INSERT, too ...
    // ////////////////////////////////////////////////////////////////////

    /** {@inheritDoc} */
    public synchronized int remove() {

        // remove the whole storage
        if (storage != null) {
            storage.clear();
        }

        // remove groups and subsequent keys
        Iterator groupInfos = groupToKeySet_map.values().iterator();
        while (groupInfos.hasNext()) {
            Set groupInfo = (Set)groupInfos.next();
            groupInfo.clear();
        }

        // remove the helper-map
        keyToKeySet_map.clear();

        return 0;
    }

    /** {@inheritDoc} */
    public synchronized int remove(String key) {

        // preconditions
        if (key == null) {
            throw new NullPointerException("key");
        }

        // remove the key from the overall-map and the groupmap
        storage.remove(key);
        // The lookup through keyToKeySet_map finds the key's group set without knowing the group
        // name.
        Set groupInfo = (Set)keyToKeySet_map.get(key);
        if (groupInfo != null) {
            groupInfo.remove(key);
            keyToKeySet_map.remove(key);
        }

        return 0;
    }

    /** {@inheritDoc} */
    public synchronized int remove(String group, String key) {

        // preconditions
        if (group == null) {
            throw new NullPointerException("group");
        }
        if (key == null) {
            throw new NullPointerException("key");
        }

        // get the group
        Set groupInfo = (Set)groupToKeySet_map.get(group);
        if (groupInfo == null)
        {
            return 0;
        }

        // look if key is in the group, before removal
        if (groupInfo.contains(key)) {
            storage.remove(key);
            groupInfo.remove(key);
            keyToKeySet_map.remove(key);
        }

        return 0;
    }

    /** {@inheritDoc} */
    public int removeGroup(String group) {
        return removeGroup(group, false);
    }

    /** {@inheritDoc} */
    public synchronized int removeGroup(String group, boolean delete) {

        // preconditions
        if (group == null) {
            throw new NullPointerException("group");
        }

        // get the group
        Set groupInfo = (Set)groupToKeySet_map.get(group);
        if (groupInfo == null)
        {
            return 0;
        }

        // remove all keys from the group and from the overall-map
        Iterator keys = groupInfo.iterator();
        while (keys.hasNext()) {
            String key = (String)keys.next();
            storage.remove(key);
            keyToKeySet_map.remove(key);
        }

        // With delete set, the group is unregistered, and later puts naming it fail with
        // GroupNotExistsException.
        if (delete) {
            // remove the group completely
            groupToKeySet_map.remove(group);
        } else {
            // just clear the group for further use
            groupInfo.clear();
        }

        return 0;
    }

    /** {@inheritDoc} */
    public synchronized int size() {
        if (storage == null) {
            return 0;
        } else {
            return storage.size();
        }
    }

    /** {@inheritDoc} */
    public synchronized int size(String group) {
        // preconditions
        if (group == null) {
            throw new NullPointerException("group");
        }

        // get the group
        Set groupInfo = (Set)groupToKeySet_map.get(group);
        if (groupInfo == null) {
            return 0;
        }

        // update the group involved
        updateGroup(groupInfo);

        // check
        return groupInfo.size();
    }

    /** {@inheritDoc} */
    public synchronized int insertGroup(String group) {
        // preconditions
        if (group == null) {
            throw new NullPointerException("group");
        }

        // an existing group is kept as it is
        if (groupToKeySet_map.containsKey(group)) {
            return 0;
        }

        // create a new entry
        groupToKeySet_map.put(group, new HashSet());

        return 0;
    }

    /**
     * get all registered groups as a set of unmodifiable groupID(String)
     * 
     * @return a set of registered groups
     */
    public synchronized Set getGroupSet() {
        HashSet result = new HashSet(groupToKeySet_map.keySet());
        // "_Default" always exists and is left out of the result.
        result.remove("_Default");
        return Collections.unmodifiableSet(new HashSet(result));
    }

    /**
     * check for existence of a group
     * 
     * @param group
     *            a group ID
     * @return TRUE when group registered, else FALSE
     */
    public synchronized boolean existsGroup(String group) {
        return groupToKeySet_map.containsKey(group);
    }

    // ////////////////////////////////////////////////////////////////////
    // MISCS
    // ////////////////////////////////////////////////////////////////////

    /** {@inheritDoc} */
    public byte getScope() {
        // This storage lives in process memory only, so it always reports the local scope.
        return RegionScope.SCOPE_LOCAL.toByte();
    }

    /** {@inheritDoc} */
    public int getAdminSize() {
        return 0;
    }

    // ////////////////////////////////////////////////////////////////////
    // INTERNAL STUFF
    // ////////////////////////////////////////////////////////////////////

    /**
     * removes the keys from the given set which are no longer inside the storage
     * 
     * @param groupInfo
     *            a given set of keys to be checked
     */
    private void updateGroup(Set groupInfo) {

        Iterator keys = groupInfo.iterator();
        String key;
        while (keys.hasNext()) {
            key = (String)keys.next();
            if (storage.containsKey(key) == false) {
                // The iterator's own remove is used, because removing through the set during
                // iteration would throw ConcurrentModificationException.
                keys.remove();
                // The key's mapping is dropped together with its group membership, so the two maps
                // stay in step.
                keyToKeySet_map.remove(key);
            }
        }
    }

    /**
     * common storage-value
     */
    private class StorageValue {
        Object cachedObject;

        Map attributes;

        Map sysAttributes;
    }

}
