package com.sap.vmc.cache.impl.spi.storage;

import com.sap.vmc.cache.core.RegionScope;
import com.sap.vmc.cache.exception.CacheException;
import com.sap.vmc.cache.exception.GroupNotExistsException;
import com.sap.vmc.cache.exception.PluginException;
import com.sap.vmc.cache.impl.util.SharedHashMap;
import com.sap.vmc.cache.impl.util.SharedMap;
import com.sap.vmc.cache.spi.PluginContext;
import com.sap.vmc.cache.spi.storage.StoragePlugin;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.OutOfSharedMemoryError;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.util.collection.SoftDataHashMap;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;

/**
 * Abstract implementation of a storage plug-in for SharedClosure.
 */

public abstract class SCAbstractStorage
    implements StoragePlugin , Serializable
{
  /************************ CONSTANTS ***************************************/
  /** Default error message*/
  public static final String DEFAULT_ERROR =
      "Cannot put the specified pair (key={1}, cachedObject={2})" +
      " into cache region {0}";
  
  /** Default error message when putting attributes*/
  public static final String DEFAULT_ERROR_ATTRIBUTES =
      "Cannot put the specified attributes (key={1}, user-defined attributes={2}, system attributes={3})" +
      " into cache region {0}.";

  /************************ PRIVATE ATTRIBUTES **********************************/

  /** Location used for logging*/
  private static final Location loc =
      Location.getLocation(SCAbstractStorage.class);

  /** Suffix added to storage domains where data is placed*/
  private static final String STORAGE_DATA_SUFFIX = "Data";

  /** Suffix added to storage domains where attributes are stored*/
  private static final String STORAGE_METADATA_SUFFIX = "MetaData";

  /** Suffix added to storage domains where the different group sets are placed*/
  private static final String STORAGE_GROUP_SUFFIX = "Group";

  /** Number of buckets employed in the returned set of keys corresponding to
   * one group*/
  private static final int GROUP_SC_NUMBER_BUCKETS = 10;

  /** Number of buckets employed in the default group, which normally has
   * many elements.
   */
  private static final int GROUP_DEF_SC_NUMBER_BUCKETS = 40;

  /** Number of buckets employed in the returned set of groups concept*/
  private static final int ALL_GROUPS_SC_NUMBER_BUCKETS = 1;

  /** Name of the shared closure storing the set of available groups*/
  private static final String ALL_GROUPS_SC_NAME = "Groups";

  /** Name of the shared closure storing the set of keys per group*/
  private static final String GROUPS_SC_NAME = "GroupSet";

  //--Constants related to the get type of iterator and view--------------------
  
  /** Indicates to iterate over keys */
  private static final int KEYS = 0;
  
  /** Indicates to iterate over values */
  private static final int VALUES = 1;
  
  /** Indicates to iterate over and entry set */
  private static final int ENTRIES = 2;

  /************************ PRIVATE ATTRIBUTES **********************************/

  /** Stores the set of available groups */
  private transient SharedMap groupSet;

  /** Keeps references to weak/soft references to sets storing the collection of
   * keys belonging to each group
   */
  private transient SoftDataHashMap groups;

  /** The shared domain where the data stored in the closure is placed */
  private transient SharingDomain storageDomain;

  /** The shared domain where the different group sets are kept*/
  private transient SharingDomain groupDomain;

  //----------------------------------------------------------------------------
  
  /** <code>String</code> read from the properties as application context.*/
  protected String appContext;

  /** <code>String</code> containing the sharing domain under which the
   * cache regions are instantiated*/
  protected String regDomain;
  
  /** The shared domain where the data stored in the closure is placed*/
  protected transient SharingDomain dataDomain;

  /** Domain where attributes are saved */
  protected transient SharingDomain metaDomain;

  /** Global name of the cache manager, used when thrown exceptions */
  protected String globalName ;

  /** Region name set through the plugin context*/
  protected String region;

  /************************ SECONDARY INITIALIZATION SEGMENT***************/
  
  public void setPluginContext(PluginContext context) {
    this.region = context.getRegionName();
    if (loc.beDebug())
      loc.debugT("The plugin \"{0}\" has been associated with region \"{1}\".",
                 Args.set(this.getClass().getName(), this.region));
  }

  /** It is extended in order to add the store specific configuration. But the
   * overloaded method must call this parent method in order to read the
   * storage related properties.
   * @throws PluginException if the domain property is not defined. */
  public void init(String globalName, Properties props)
      throws PluginException
  {
    this.globalName = globalName;
    regDomain = props.getProperty("domain");
    appContext = props.getProperty("appContext");
    
    // The domain property is required because start() builds every sharing domain name from it.
    if (regDomain == null) {
      loc.errorT(
          "The \"{0}\" plugin cannot be initialized because the domain property is not set.",
          Args.set(globalName));
      throw new PluginException(
          15, appContext,
          globalName);
    }
    if (loc.beDebug()) {
      loc.debugT(
          "The plugin \"{0}\" has been initialized ( global name = \"{1}\", properties = \"{2}\".)",
          Args.set(this.getClass().getName(), globalName, props));
    }
  }

  public void start() {
    // remove the trailing "/" from the region
    String internalRegion = this.region;
    if (this.region.endsWith("/")) {
      internalRegion = this.region.substring(0, this.region.length() - 1);
    }
    // The region name loses one trailing "/" and is joined to the configured domain with exactly
    // one "/". For example, domain "d" with region "r/" or "/r" gives "d/r".
    String regDomainStr = internalRegion.startsWith("/") ? regDomain
        + internalRegion : regDomain + "/" + internalRegion;
    
    // The data, metadata and group subdomains all hang below the region's domain, so regions with
    // different names never share storage.
    storageDomain = SharingDomain.getSharingDomainByFullName(regDomainStr);
    dataDomain = storageDomain.getSharingDomain(STORAGE_DATA_SUFFIX);
    metaDomain = storageDomain.getSharingDomain(STORAGE_METADATA_SUFFIX);
    groupDomain = storageDomain.getSharingDomain(STORAGE_GROUP_SUFFIX);

    // Init the group set
    groupSet = new SharedHashMap(groupDomain, ALL_GROUPS_SC_NAME,
        ALL_GROUPS_SC_NUMBER_BUCKETS);

    // Init the memory map
    groups = new SoftDataHashMap();

    // Set the default group
    insertGroup("_Default");
    
    if (loc.beDebug()) {
      loc.debugT(
          "The plugin \"{0}\" for cache region <{0}> has been started with the following settings: storageDomain=<{1}> and  groupDomain=<{2}>",
          Args.set(this.getClass().getName(), this.region, storageDomain,
              groupDomain));
    }
  }

  public void stop() {
    if (loc.beDebug()) {
      loc.debugT(
          "The plugin \"{0}\" for cache region <{0}> has been stopped.",
          Args.set(this.getClass().getName(), this.region));
    }
  }
  
  /********************* ADMIN METHODS **********************************/
  
  public int getAdminSize() {
    // This always reports 0.
    return 0;
  }
  
  /*********************** READ/INSPECTION METHODS ***********************/
  
  public boolean isEmpty() {
    Iterator it = groupSet.keySet().iterator();
    boolean retValue = true;
    while (it.hasNext()) {
      if (!isEmpty((String)it.next())) {
        retValue = false;
        break;
      }
    }
    return retValue;
  }
  
  public boolean isEmpty(String group) {
    SharedMap groupMap = initGroupMap(group);
    return (groupMap == null)? true:groupMap.isEmpty();
  }
  
  public boolean exists(String key) {
    return (getSize(key) != -1);
  }
  
  public boolean exists(String group, String key) {
    if (!exists(key)) {
      return false;
    }
    // This is a reference comparison with the interned literal. Keys always belong to the default
    // group, so only the global existence check is needed for it.
    if (group == "_Default") {
      return true;
    }
    SharedMap groupMap = initGroupMap(group);
    return (groupMap == null)? false:groupMap.containsKey(key);
  }
  
  /************************** GET/PUT/ADMIN METHODS *******************/
  
  public Object get(String group, String key, boolean copy) {
    if (group == "_Default" || exists(group, key)) {
      return get(key, copy);
    }
    return null;
  }
  
  public Map getAttributes(String group, String key, boolean copy) {
    // This variant checks for existing attributes (getAttributesSize) instead of the stored value,
    // so entries that hold only attributes are found too.
    if (group == "_Default" || existsKey(group, key)) {
      return getAttributes(key, copy);
    }
    return null;
  }
  
  public int[] put(String key, Object cachedObject)
      throws CacheException
  {
    Map sysAttr = new HashMap();
    // A plain put always places the key in the default group.
    sysAttr.put("group", "_Default");
    return put(key, cachedObject, sysAttr, true);
  }

  public int[] put(String key, Object cachedObject, Map attributes, boolean system)
      throws CacheException
  {
    Map uAttributes = null;
    Map sysAttributes = attributes;
    boolean insertAttr = false;
    // With system=true the map is taken as the system attributes and must name a group. Otherwise
    // it is treated as user attributes and the key goes into "_Default".
    if (system) {
      if (attributes.get("group") == null) {
        throw new IllegalArgumentException("No group attribute specified in system attributes");
      }
    } else {
      sysAttributes = new HashMap();
      sysAttributes.put("group", "_Default");
      insertAttr = true;
      uAttributes = attributes;
    }
    return insert(key, cachedObject, uAttributes, sysAttributes, insertAttr);
  }
  
  public int[] put(String key, Object cachedObject, Map attributes, Map sysAttributes)
      throws CacheException
  {
    String group = (String)sysAttributes.get("group");
    if (group == null) {
      throw new IllegalArgumentException("No group attribute specified in system attributes");
    }
    return insert(key, cachedObject, attributes, sysAttributes, true);
  }

  public int[] putAttributes(String key, Map attributes, Map sysAttributes)
      throws CacheException
  {
    String group = (String)sysAttributes.get("group");
    if (group == null) {
      throw new IllegalArgumentException("No group attribute specified in system attributes");
    }
    return insert(key, null, attributes, sysAttributes, true);
  }
  
  public int[] putAttributes(String key, Map attributes)
      throws CacheException
  {
    Map sysAttributes = new HashMap();
    sysAttributes.put("group", "_Default");
    return putAttributes(key, attributes, sysAttributes);
  }

  public int insertGroup(String group) {
    // A group name that cannot be shared is only logged, and the method still returns 0, so
    // callers cannot tell that the group was not registered.
    try {
      groupSet.put(group, new Boolean(true));
    } catch (NotShareableException ex) {
      loc.traceThrowableT(500,
          "The group \"{1}\" name of cache region \"{0}\" is not shareable",
          Args.set(this.region, group), ex);
    }
    return 0;
  }

  public int remove() {
    Iterator it = groupSet.keySet().iterator();
    while (it.hasNext()) {
      removeGroup((String)it.next());
    }
    return 0;
  }
  
  public int removeGroup(String group) {
    if (!existsGroup(group)) {
      return 0;
    }
    // Each key is removed through remove(group, key), so both the storage and the group's key map
    // are updated. The group itself stays registered.
    SharedMap groupMap = initGroupMap(group);
    if (groupMap != null) {
      Iterator it = groupMap.keySet().iterator();
      while (it.hasNext()) {
        remove(group, (String)it.next());
      }
    }
    return 0;
  }
  
  public int removeGroup(String group, boolean delete) {
    // initGroupMap returns null for unknown groups, so in that case nothing is removed and the
    // group set is not touched.
    SharedMap groupKeys = initGroupMap(group);
    if (groupKeys != null) {
      // It is used to properly remove each key
      removeGroup(group);
      if (delete) {
        // It deletes the shared space used by the group
        groupSet.remove(group);
        groupKeys.clear();
        groups.remove(group);
      }
    }
    return 0;
  }

  public int remove(String key) {
    // The owning group is taken from the stored system attributes. A key without system attributes
    // is treated as absent, and 0 is returned.
    Map sysAttr = getSystemAttributes(key, false);
    if (sysAttr == null) {
      return 0;
    }
    String group = (String)sysAttr.get("group");
    remove(group, key);
    return 0;
  }
  
  public int remove(String group, String key) {
    try {
      // The entry is removed before the group's key map is updated. An out-of-memory error is only
      // logged and not propagated, so the group map may still list the key.
      _remove(key);
      updateGroup(group, key, false);
    } catch (OutOfSharedMemoryError ex) {
      // the exception cannot be sent
      loc.traceThrowableT(
          500,
          "Not enough shared space for removing the key \"{1}\"  in cache region \"{0}\".",
          Args.set(this.region, key), ex);
    }
    return 0;
  }

  public int size() {
    int size = 0;
    Iterator it = groupSet.keySet().iterator();
    while (it.hasNext()) {
      size += size((String)it.next());
    }
    return size;
  }
  
  public int size(String group) {
    SharedMap groupMap = initGroupMap(group);
    return (groupMap == null)? 0:groupMap.size();
  }

  public int evict(String key) {
    return remove(key);
  }

  public Object transport(Object cachedObject) {
    return null;
  }

  public Object recreateTransported(Object transportable) {
    return null;
  }

  public void flush() {
  }

  public void shutdown() {
    // All keys are removed first, then the group registry is cleared, and finally the cached group
    // maps are emptied and dropped.
    remove();
    groupSet.clear();
    Iterator it = groups.values().iterator();
    while (it.hasNext()) {
      SharedMap auxMap = (SharedMap)it.next();
      auxMap.clear();
    }
    groups.clear();
  }

  /******************** MAP INTERFACE METHODS ***********************************/

  public Set keySet() {
    Set retValue = new AbstractSet() {
      public Iterator iterator() {
        return new IteratorImpl(KEYS);
      }

      public int size() {
        return SCAbstractStorage.this.size();
      }

      public boolean contains(Object o) {
        return SCAbstractStorage.this.exists((String)o);
      }

      public boolean remove(Object o) {
        boolean retValue = SCAbstractStorage.this.exists((String)o);
        SCAbstractStorage.this.remove((String)o);
        return retValue;
      }

      public void clear() {
        SCAbstractStorage.this.remove();
      }
    };
    return retValue;
  }

  public Set keySet(final String group) {
    final SharedMap groupMap = initGroupMap(group);
    Set retValue = null;
    if (groupMap == null) {
      retValue = new HashSet();
    } else {
      retValue = new AbstractSet() {
        public Iterator iterator() {
          return groupMap.keySet().iterator();
        }
  
        public int size() {
          return groupMap.size();
        }
  
        public boolean contains(Object o) {
          return groupMap.containsKey(o);
        }
  
        public boolean remove(Object o) {
          boolean retValue = contains(o);
          SCAbstractStorage.this.remove(group, (String)o);
          return retValue;
        }
  
        public void clear() {
          SCAbstractStorage.this.removeGroup(group);
        }
      };
    }
    return retValue;
  }

  public Collection values() {
    Collection retValue = new AbstractSet() {
      public Iterator iterator() {
        return new IteratorImpl(VALUES);
      }

      public int size() {
        return SCAbstractStorage.this.size();
      }

      public boolean contains(Object o) {
        // Value lookup scans this view's iterator, so every value it yields from any group is found.
        return super.contains(o);
      }

      public void clear() {
        SCAbstractStorage.this.remove();
      }
    };
    return retValue;
  }

  public Collection values(final String group) {
    final SharedMap groupMap = initGroupMap(group);
    Set retValue = null;
    if (groupMap == null) {
      retValue = new HashSet();
    } else {
      retValue = new AbstractSet() {
        public Iterator iterator() {
            return new IteratorImpl(group, VALUES);
        }
        public int size() {
          return groupMap.size();
        }

        public boolean contains(Object o) {
          return containsValue(group, o);
        }

        public void clear() {
          SCAbstractStorage.this.removeGroup(group);
        }
      };
    }
    return retValue;
  }

  public Set entrySet() {
    Set retValue = new AbstractSet() {
      public Iterator iterator() {
        return new IteratorImpl(ENTRIES);
      }

      public int size() {
        return SCAbstractStorage.this.size();
      }

      public boolean contains(Object o) {
        if (! (o instanceof Map.Entry)) {
          return false;
        }
        Map.Entry entry = (Map.Entry) o;
        Object key = entry.getKey();
        // The stored value is read as a copy (copy=true) before it is compared with the entry's
        // value.
        Object value = SCAbstractStorage.this.get((String)key, true);
        if (value == null && entry.getValue() == null) {
          return true;
        }
        if (value == null) {
          return false;
        }
        return value.equals(entry.getValue());
      }

      public boolean remove(Object o) {
        if (! contains(o)) {
          return false;
        }
        String key = (String)((Map.Entry) o).getKey();
        SCAbstractStorage.this.remove(key);
        return true;
      }

      public void clear() {
        SCAbstractStorage.this.remove();
      }
    };
    return retValue;
  }
  
  //----------------------------------------------------------------------------
  
  public Set entrySet(final String group) {
    final SharedMap groupMap = initGroupMap(group);
    Set retValue = null;
    if (groupMap == null) {
      retValue = new HashSet();
    } else {
      retValue = new AbstractSet() {
        public Iterator iterator() {
          return new IteratorImpl(group, ENTRIES);
        }
  
        public int size() {
          return groupMap.size();
        }
  
        public boolean contains(Object o) {
          if (! (o instanceof Map.Entry)) {
            return false;
          }
          Map.Entry entry = (Map.Entry) o;
          Object key = entry.getKey();
          Object value = get(group, (String)key, true);
          if (value == null && entry.getValue() == null) {
            return true;
          }
          if (value == null) {
            return false;
          }
          return value.equals(entry.getValue());
        }
  
        public boolean remove(Object o) {
          if (! contains(o)) {
            return false;
          }
          String key = (String)((Map.Entry) o).getKey();
          // The key is removed by its own group lookup, not by this view's group. This is the same
          // result, since contains() has just confirmed that the key is in this group.
          SCAbstractStorage.this.remove(key);
          return true;
        }
  
        public void clear() {
          SCAbstractStorage.this.removeGroup(group);
        }
      };
    }
    return retValue;
  }
  
  public Set getGroupSet() {
    Set retValue = new AbstractSet() {
      public Iterator iterator() {
        return new GroupSetIteratorImpl();
      }

      public int size() {
        // The count subtracts one for "_Default", which is always registered by start() but is
        // hidden from this view.
        return groupSet.size() - 1;
      }

      public boolean contains(Object o) {
        if (o == null) {
          throw new NullPointerException("The parameter \"o\" is null");
        }
        // The default group is never reported as a member of this view, so it can't be removed
        // through it.
        if (o.equals("_Default")) {
          return false;
        }
        return existsGroup((String)o);
      }

      public boolean remove(Object o) {
        if (o == null) {
          throw new NullPointerException("The parameter \"o\" is null");
        }
        if (!contains(o)) {
          return false;
        }
        SCAbstractStorage.this.removeGroup((String)o, true);
        return true;
      }

      public void clear() {
        Iterator it = iterator();
        while (it.hasNext()) {
          SCAbstractStorage.this.removeGroup((String)it.next(), true);
        }
      }
    };
    return retValue;
  }
  
  public boolean existsGroup(String group) {
    return groupSet.containsKey(group);
  }

  public int invalidateGroup(String group) {
    SharedMap groupMap = initGroupMap(group);
    if (groupMap != null) {
      Iterator it = groupMap.keySet().iterator();
      while (it.hasNext()) {
        invalidate(group, (String) it.next());
      }
    }
    return 0;
  }

  public int invalidate() {
    Iterator it = groupSet.keySet().iterator();
    while (it.hasNext()) {
      invalidateGroup((String)it.next());
    }
    return 0;
  }
  
  public int invalidate(String group, String key) {
    return invalidate(key);
  }

  public int[] putSystemAttributes(String key, Map sysAttributes)
      throws CacheException
  {
    String group = (String)sysAttributes.get("group");
    
    if (group == null) {
      throw new IllegalArgumentException("No group attribute specified in system attributes");
    }
    // Only system attributes are written. Neither the value nor the user attributes are changed.
    return insert(key, null, null, sysAttributes, false);
  }

  public byte getScope() {
    // Storage of this kind is always scoped to a single instance.
    return RegionScope.SCOPE_INSTANCE.toByte();
  }

  /******************** ABSTRACT METHODS *************************************/
  
  /** Abstract method responsible of removing the key from
   * the whole closure structure
   * <p><BLOCKQUOTE>
   * <b> Important </b>: The implementations of this method must not throw
   * exception when the key does not exist in the storage
   * </BLOCKQUOTE></p>
   * @param key the key to be removed.
   */
  protected abstract void _remove(String key);
  
  /** Abstract method responsible of storing the <code>
   * (key,cachedObject)</code> pair in the closure.
   * @param key the key corresponding to the value being stored.
   * @param cachedObject the value of corresponding to the input key being
   *     added.
   * @param attributes <code>Map</code> of user define arguments to be added
   *     to the cache entry.
   * @param sysAttributes <code>Map</code> of attributes to be managed
   *     internally by the cache storage.
   * @return <code>int[]</code> containing the time in seconds and measured on the server when
   * creating and invalidating the object as well as the access degree to the
   * corresponding entry
   * @throws CacheException if an exception occurs during the addition of the
   * collection corresponding to the given group.
   */
  protected abstract int[] _put(String key, Object cachedObject, Map attributes,
                         Map sysAttributes) throws CacheException;
  
  /** Abstract method responsible of storing the value set as an object
   * in the storage for the given key
   * @param key the key corresponding to the value being stored.
   * @param cachedObject the value of corresponding to the input key being
   *     added.
   * @param valAttributes the system attributes of the entry.
   * @param manageAttributes boolean value indicating whether to associated
   * one different attribute list to the cached object, in order to check
   * or update some pointer.
   * @return <code>int[]</code> containing the time in seconds and measured on the
   * server when creating and invalidating the object as well as the access
   * degree to the corresponding entry
   * @throws CacheException if an exception occurs during the addition of the
   * collection corresponding to the given group.
   */
  protected abstract int[] _put(String key, Object cachedObject,
                         Map valAttributes, boolean manageAttributes)
      throws CacheException;

  /** Abstract method responsible of setting the input attribute collection to
   * the corresponding key present in the storage.
   * @param key the key corresponding to the entry where the attribute
   *     collection is going to be set.
   * @param attributes the set of user-defined attributes being assigned to the
   *     corresponding entry.
   * @param sysAttributes the set of system attributes being assigned to the
   *     corresponding entry.
   * @return <code>int[]</code> containing the time in seconds and measured on the
   * server when creating and invalidating the object as well as the access
   * degree to the corresponding entry
   * @throws CacheException if an error occurs during the assignments of the
   * collection corresponding to the attributes
   */
  protected abstract int[] _putAttributes(String key, Map attributes, 
      Map sysAttributes) throws CacheException;
  
  /** Abstract method responsible of setting the input system attribute
   * collection to the corresponding key present in the storage.
   * @param key the key corresponding to the entry where the attribute
   *     collection is going to be set.
   * @param sysAttributes the set of attributes being assigned to the
   *     corresponding entry.
   * @return <code>int[]</code> containing the time in seconds and measured on the
   * server when creating and invalidating the object as well as the access
   * degree to the corresponding entry
   * @throws CacheException if an error occurs during the assignments of the
   * collection corresponding to the attributes
   */
  protected abstract int[] _putSystemAttributes(String key, Map sysAttributes)
      throws CacheException;
  
  /***************** PRIVATE METHODS ***********************************/
  
  /** Returns the corresponding
   * map to the given <code>String</code>, creating and caching it when the
   * group exists but its map is not yet held in memory.
   * @param group the corresponding group
   * @return get the shared map corresponding to the given group. When
   * <code>null</code> no group has been found.
   */
  private SharedMap initGroupMap(String group) {
    // Group maps are cached in a soft-reference map, so an entry may disappear under memory
    // pressure. It is then rebuilt from the sharing domain, which still holds the shared data.
    SharedMap groupMap = (SharedMap)groups.get(group);
    if (groupMap != null) {
      return groupMap;
    } else if (group == "_Default" || groupSet.containsKey(group)) {
      // Normalize string given by the user
      String internalGroup = group;
      if (group.endsWith("/")) {
        // remove the trailing "/" from the group
        internalGroup = group.substring(0, group.length() - 1);
      }
      // The group name is trimmed of one trailing "/" and given a leading "/". For example, "a/"
      // and "/a" both map to "<groupDomain>/a".
      String localGroupDomainStr = internalGroup.startsWith("/")?
        groupDomain.getFullName () + internalGroup
      : groupDomain.getFullName () + "/" + internalGroup;
      
      SharingDomain localGroupDomain = SharingDomain.getSharingDomainByFullName(
          localGroupDomainStr);
      
      // The default group gets 40 buckets and every other group gets 10, because the default group
      // is expected to hold most keys.
      int numberBuckets = (group == "_Default")?
          GROUP_DEF_SC_NUMBER_BUCKETS:GROUP_SC_NUMBER_BUCKETS;
      groupMap = new SharedHashMap(localGroupDomain, GROUPS_SC_NAME, numberBuckets);
      groups.put(group, groupMap);
      return groupMap;
    } else {
      return null;
    }
  }
  
  /**Updates one group adding or removing one key
   * @param group the group to be updated
   * @param key the corresponding key
   * @param insert boolean indicating whether a key is being inserted or
   * removed
   */
  private void updateGroup(String group, String key, boolean insert) {
    SharedMap tmpGroup = initGroupMap(group);
    try {
      if (insert) {
        tmpGroup.put(key, new Boolean(true));
      } else {
        tmpGroup.remove(key);
      }
    } catch (NotShareableException ex) {
      loc.traceThrowableT(
          500,
          "Cannot update the shared closure containing the set of available keys in cache group \"{1}\" of cache region \"{0}\"",
          Args.set(this.region, group), ex);
    }
  }

  /**
   * Verifies if the given group contains the given object as some value.
   * More formally, returns <code>true</code> if and only if the group
   * contains at least one entry <code>e</code> such that
   * <code>object.equals(e.getValue())</code>
   *
   * @param group
   *          the group to look into.
   * @param object
   *          value to check for containment in the group.
   * @return <code>boolean</code> true if the group contains the
   *         specified value, false otherwise.
   * @see java.util.Map#containsValue(Object)
   */
  private boolean containsValue(String group, Object object) {
    if (group == null) {
      throw new NullPointerException("The parameter \"group\" is null");
    }
    // Null values are rejected, even though null elements are skipped during the scan.
    if (object == null) {
      throw new NullPointerException("The parameter \"object\" is null");
    }
    Collection values = values(group);
    if (values == null) {
      return false;
    }
    Iterator it = values.iterator();
    while (it.hasNext()) {
      Object tmp = it.next();
      if (tmp != null) {
        if (tmp.equals(object)) {
          return true;
        }
      }
    }
    return false;
  }
  
  private boolean existsKey(String group, String key) {
    if (getAttributesSize(key) == -1) {
      return false;
    }
    SharedMap groupMap = initGroupMap(group);
    // A group that is neither "_Default" nor registered has no map, so the key is not found there.
    return (groupMap == null)? false:groupMap.containsKey(key);
  }

  public static class Entry implements Map.Entry {
    Object key;
    Object value;
    
    public Entry(Object key, Object value) {
      this.key = key;
      this.value = value;
    }
    
    protected Object clone() {
      return new Entry(key, value);
    } 
    
    public Object getKey() {
      return key;
    }
    
    public Object getValue() {
      return value;
    }
    
    public Object setValue(Object value) {
      Object oldValue = this.value;
      this.value = value;
      return oldValue;
    }
    
    public boolean equals(Object o) {
      if (!(o instanceof Map.Entry))
        return false;
      Map.Entry e = (Map.Entry)o;
      return (key==null ? e.getKey()==null : key.equals(e.getKey()))
              && (value==null ? e.getValue()==null : value.equals(e.getValue()));
    }
    
    /**
     * The hash is the key hash XORed with the value hash, with null counting as 0, matching the
     * Map.Entry contract.
     */
    public int hashCode() {
      int hash = (key != null ? key.hashCode() : 0);
      return hash ^ (value == null ? 0 : value.hashCode());
    }
    
    public String toString() {
      return key + "=" + value; 
    }
    
  }
  
  //----------------------------------------------------------------------------
  
  private class IteratorImpl implements Iterator {
    private String group;
    private int type;
    private Iterator currentGroup = null;
    private Iterator currentIterator = null;
    private Object lastReturnedKey = null;
    
    public IteratorImpl(int type) {
      this.type = type;
      currentGroup = groupSet.keySet().iterator();
      nextGroup();
    }
    
    public IteratorImpl(String group, int type) {
      this.group = group;
      this.type = type;
      SharedMap groupMap = SCAbstractStorage.this.initGroupMap(group);
      // There is no null check, so an unknown group causes a NullPointerException here. The public
      // views avoid this by returning an empty HashSet for unknown groups.
      currentIterator = groupMap.keySet().iterator();
    }
    
    public boolean hasNext() {
      return (currentIterator == null)? false:currentIterator.hasNext();
    }

    public Object next() {
      if (currentIterator == null) {
        throw new NoSuchElementException();
      }
      lastReturnedKey = currentIterator.next();
      Object retValue = null;
      if (type == KEYS) {
        retValue = lastReturnedKey;
      } else if (type == VALUES) {
        retValue = get((String)lastReturnedKey, true);
      } else if (type == ENTRIES){
        retValue = new Entry(lastReturnedKey, get((String)lastReturnedKey, true));
      }
      // Only the all-groups iterator moves on. It advances as soon as the current group is
      // exhausted, so hasNext() always reflects the next non-empty group.
      if ((group == null) && (!currentIterator.hasNext())) {
        nextGroup();
      }
      return retValue;
    }

    public void remove() {
      if (lastReturnedKey == null) {
        throw new IllegalStateException("No entry to be removed");
      }
      // The key is removed through the storage, not the underlying iterator, so the shared map
      // changes while it is being iterated.
      SCAbstractStorage.this.remove((String)lastReturnedKey);
      lastReturnedKey = null;
    }
    
    //------------------------------------------------------------------------
    
    private void nextGroup() {
      // Empty groups are skipped. currentIterator is null once every group is exhausted, and that
      // null means the iterator has finished.
      while (currentGroup.hasNext()) {
        String group = (String)currentGroup.next();
        SharedMap groupMap = initGroupMap(group);
        currentIterator = groupMap.keySet().iterator();
        if (currentIterator.hasNext()) {
          return;
        }
      }
      currentIterator = null;
    }
  }
  
  private class GroupSetIteratorImpl implements Iterator {
    private Iterator itGroupSet = null;
    private Object lastReturnedGroup = null;
    private Object nextGroup = null;
    
    public GroupSetIteratorImpl() {
      itGroupSet = groupSet.keySet().iterator();
      getNextGroup();
    }
    
    public boolean hasNext() {
      return (nextGroup != null);
    }

    public Object next() {
      if (!hasNext()) {
        throw new NoSuchElementException();
      }
      lastReturnedGroup = nextGroup;
      getNextGroup();
      return lastReturnedGroup;
    }

    public void remove() {
      if (lastReturnedGroup == null) {
        throw new IllegalStateException("No entry to be removed");
      }
      SCAbstractStorage.this.removeGroup((String)lastReturnedGroup, true);
      lastReturnedGroup = null;
    }

    //-------------------------------------------------------------------------
    
    private void getNextGroup() {
      // nextGroup is left null when no further non-default group exists, and hasNext() relies on
      // that.
      nextGroup = null;
      while (itGroupSet.hasNext()) {
        nextGroup = itGroupSet.next();
        // "_Default" is skipped so that the group view matches its size(), which excludes the
        // default group.
        if (!nextGroup.equals("_Default")) {
          break;
        }
        nextGroup = null;
      }
    }
    
  }
  
  /***************** METHODS OPERATING BOTH FOR putXXXX and insertKey ***************/
  
  /**
   * Stores the value and/or attributes of the given key and moves the key
   * into the group named in the system attributes.
   */
  private int[] insert(String key, Object value, Map attributes, Map sysAttributes, boolean insertAttr)
      throws CacheException
  {
    String group = (String)sysAttributes.get("group");
    
    // The "_Default" group is accepted even when it is missing from the group set; any other group
    // must already be registered through insertGroup, otherwise GroupNotExistsException is thrown
    // before anything is stored.
    if ((group != "_Default") && (!groupSet.containsKey(group))){
      throw new GroupNotExistsException(
          18, this.region, group);
    }
    
    // The current group is read before the store call, because the store call replaces the system
    // attributes and the old group name would be lost afterwards.
    Map currentSysAttr = getSystemAttributes(key, false);
    String currentGroup = (currentSysAttr == null)? null:(String)currentSysAttr.get("group");
    int[] retValue = null;
    try {
      // The four combinations pick the abstract store call: value with user attributes, value with
      // system attributes only, user and system attributes without a value, or system attributes
      // alone. A null value never replaces the stored object.
      if (value != null && insertAttr) {
        retValue = _put(key, value, attributes, sysAttributes);
      } else if (value != null && !insertAttr) {
        retValue = _put(key, value, sysAttributes, true);
      } else if (insertAttr) {
        retValue = _putAttributes(key, attributes, sysAttributes);
      } else {
        retValue = _putSystemAttributes(key, sysAttributes);
      }
      // The key is added to the new group before it is removed from the old one, so it stays
      // listed in at least one group if the second update fails. Re-storing a key in its current
      // group leaves both group maps untouched.
      if (!group.equals(currentGroup)) {
        updateGroup(group, key, true);
        if (currentGroup != null) {
          updateGroup(currentGroup, key, false);
        }
      }
      return retValue;
    } catch (OutOfSharedMemoryError ex) {
      loc.traceThrowableT(500,
          "Not enough shared space for storing the key \"{1}\"  in cache region \"{0}\".",
          Args.set(this.region, key), ex);
      // The exception is propagated
      throw ex;
    }
  }
  
  /************************************* INNER CLASSES ******************************************************/
  /** Value of the pair corresponding to the
   * objects.
   */
  protected static class MetaData implements Serializable {
    
    /**<code>Map</code> object that contains the user defined attributes*/
    Map attributes = null;
    
    /**Containing the internal attributes of the cache implementation*/
    Map sysAttributes = null;
  }

}
