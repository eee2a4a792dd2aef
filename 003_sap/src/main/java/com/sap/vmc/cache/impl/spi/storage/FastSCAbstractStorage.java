/*
 * Stores the cached objects of one region in shared-memory sharing domains and keeps track of
 * which group each key belongs to. Each key's group is carried in its "group" system attribute,
 * and every group has its own shared key set under a per-group domain. A shared set of group names
 * ties these key sets together. Subclasses do the actual data and attribute writes through the
 * underscore-prefixed abstract methods, and this class keeps the group key sets in step around
 * those writes. The call order is setPluginContext, then init, then start: start combines the
 * region name and the domain property, and it creates the shared sets that nearly every other
 * method reads. The keySet, values, entrySet and getGroupSet methods return live views whose
 * iterators and removals go back into this storage.
 */
package com.sap.vmc.cache.impl.spi.storage;

import com.sap.vmc.cache.core.RegionScope;
import com.sap.vmc.cache.exception.CacheException;
import com.sap.vmc.cache.exception.GroupNotExistsException;
import com.sap.vmc.cache.exception.PluginException;
import com.sap.vmc.cache.impl.util.SharedKeyHashSet;
import com.sap.vmc.cache.impl.util.SharedKeySet;
import com.sap.vmc.cache.spi.PluginContext;
import com.sap.vmc.cache.spi.storage.StoragePlugin;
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
 * Concrete subclasses must supply the write hooks declared below, plus the key-level operations
 * this class calls but does not define: get(key, copy), getAttributes(key, copy), getSize,
 * getAttributesSize, getSystemAttributes and invalidate(key).
 */
public abstract class FastSCAbstractStorage implements StoragePlugin, Serializable {
    /**
     * The message templates take the region as {0}, the key as {1} and the cached object or
     * attribute maps as the following arguments.
     */
    public static final String DEFAULT_ERROR = "Cannot put the specified pair (key={1}, cachedObject={2}) into cache region {0}";
    public static final String DEFAULT_ERROR_ATTRIBUTES = "Cannot put the specified attributes (key={1}, user-defined attributes={2}, system attributes={3}) into cache region {0}.";
    
    private static final Location loc = Location.getLocation(FastSCAbstractStorage.class);

    /**
     * Child domain names under the region's domain: one for data, one for metadata, and one that
     * parents the per-group domains.
     */
    private static final String STORAGE_DATA_SUFFIX = "Data";
    private static final String STORAGE_METADATA_SUFFIX = "MetaData";
    private static final String STORAGE_GROUP_SUFFIX = "Group";
    /**
     * ALL_GROUPS_SC_NAME names the shared set of group names, and GROUPS_SC_NAME names each
     * group's key set inside that group's own domain.
     */
    private static final String ALL_GROUPS_SC_NAME  = "Groups";
    private static final String GROUPS_SC_NAME  = "GroupSet";

    /**
     * Selects what IteratorImpl.next returns: the key, the value fetched for the key, or a
     * key/value Entry.
     */
    private static final int KEYS = 0;
    private static final int VALUES = 1;
    private static final int ENTRIES = 2;

    /**
     * Registered group names, shared across users of the same domain; it is transient and is
     * rebuilt by start.
     */
    private transient SharedKeySet groupSet;
    /**
     * Local cache from group name to that group's SharedKeySet, filled lazily by initGroupSet and
     * emptied when a group is deleted or at shutdown.
     */
    private transient SoftDataHashMap groups;

    private transient SharingDomain storageDomain;
    private transient SharingDomain groupDomain;

    protected String appContext;
    protected String regDomain;
    /**
     * Data and metadata child domains, set up in start for use by subclasses.
     */
    protected transient SharingDomain dataDomain;
    protected transient SharingDomain metaDomain;

    protected String globalName;
    protected String region;

    
    /**
     * Only the region name is taken from the context, and start depends on it being set first.
     */
    public void setPluginContext(PluginContext context)
    {
        this.region = context.getRegionName();

		
        if (loc.beDebug()) loc.debugT("The plugin \"{0}\" has been associated with region \"{1}\".",
                                             Args.set(this.getClass().getName(),this.region));
    }

    /**
     * The "domain" property is required and "appContext" is optional; without a domain the error
     * is logged and PluginException code 15 is thrown.
     */
    public void init(String globalName, Properties props) throws PluginException
    {
        this.globalName = globalName;

        this.regDomain = props.getProperty("domain");
        this.appContext = props.getProperty("appContext");
        
        if(this.regDomain == null){
            loc.errorT("The \"{0}\" plugin cannot be initialized because the domain property is not set.",
                        Args.set(globalName));
            throw new PluginException(15,this.appContext,this.globalName);
        }
        if (loc.beDebug()) loc.debugT("The plugin \"{0}\" has been initialized ( global name = \"{1}\", properties = \"{2}\".)",
                                             Args.set(this.getClass().getName(),globalName,props));
    }

    /**
     * Builds the region domain name as the domain property plus the region path with exactly one
     * separating slash. For example, domain "vmc" with region "/orders/" or region "orders" both
     * give "vmc/orders".
     */
    public void start()
    {
        String internalRegion = this.region;
        // Only one trailing slash is stripped, so the joined name does not end in a separator.
        if(internalRegion.endsWith("/")){
            internalRegion = internalRegion.substring(0, internalRegion.length()-1);
        }
        
        String regDomainStr;
        // A leading slash on the region already supplies the separator, so no second one is added.
        if(internalRegion.startsWith("/")){
        	regDomainStr= this.regDomain + internalRegion;
        } else {
        	regDomainStr= this.regDomain + "/" + internalRegion;
        }
        this.storageDomain = SharingDomain.getSharingDomainByFullName(regDomainStr);
        this.dataDomain = storageDomain.getSharingDomain(STORAGE_DATA_SUFFIX);
        this.metaDomain = storageDomain.getSharingDomain(STORAGE_METADATA_SUFFIX);
        this.groupDomain = storageDomain.getSharingDomain(STORAGE_GROUP_SUFFIX);
        // The shared group-name set is opened by name, so it reflects groups registered earlier
        // under the same domain; the local key-set cache starts out empty.
        this.groupSet = new SharedKeyHashSet(groupDomain,ALL_GROUPS_SC_NAME);
        this.groups =  new SoftDataHashMap();
        
        if (loc.beDebug()) loc.debugT("The plugin \"{0}\" for cache region <{0}> has been started with the following settings: storageDomain=<{1}> and  groupDomain=<{2}>",
                                             Args.set(this.getClass().getName(), this.region, storageDomain, groupDomain));
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#stop()
     */
    public void stop()
    {
        // Stopping only logs, and nothing shared is deleted here; shutdown is the method that
        // removes data and shared sets.
        if (loc.beDebug()) loc.debugT("The plugin \"{0}\" for cache region <{0}> has been stopped.",
                                             Args.set(this.getClass().getName(),region));
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#getAdminSize()
     */
    public int getAdminSize()
    {
        // Counts administrative entries as the sum of all group key set sizes plus one per
        // registered group. For example, a group with 3 keys and another with 2 give 3 + 2 + 2 =
        // 7.
        int size = 0;
        Iterator it = groupSet.iterator();
        SharedKeySet groupKeySet = null;
        while(it.hasNext()){
            groupKeySet = this.initGroupSet((String)it.next());
            size += groupKeySet.size();
        }
        size += this.groupSet.size();
        return size;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#isEmpty()
     */
    public boolean isEmpty()
    {
        // Returns true when every registered group is empty, or when no groups are registered, and
        // stops at the first non-empty group.
        Iterator it = this.groupSet.iterator();
        boolean retValue = true;
        while(it.hasNext()){
            if(!isEmpty((String)it.next())) {
                retValue = false;
                break;
            }
        }
        return retValue;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#isEmpty(java.lang.String)
     */
    public boolean isEmpty(String group)
    {
        // An unknown group reports itself as empty.
        SharedKeySet groupKeySet = this.initGroupSet(group);
        return groupKeySet==null?true:groupKeySet.isEmpty();
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#exists(java.lang.String)
     */
    public boolean exists(String key)
    {
        // Key-level existence relies on getSize returning -1 for an absent key.
        return getSize(key) != -1;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#exists(java.lang.String, java.lang.String)
     */
    public boolean exists(String group, String key)
    {
        // The key must first exist in the data storage. For the _Default group that is enough,
        // while other groups also require the key in the group's key set.
        if(!exists(key)) {
            return false;
        }

        if(group == "_Default"){
            return true;
        } else {
            SharedKeySet groupKeySet = this.initGroupSet(group);
            return groupKeySet==null?false:groupKeySet.contains(key);
        }
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#get(java.lang.String, java.lang.String, boolean)
     */
    public Object get(String group, String key, boolean copy)
    {
        // Non-default groups return null unless the key is stored and listed in that group; the
        // _Default group reads the key directly.
        if(group != "_Default" && !exists(group,key)){
            return null;
        }
        return get(key, copy);
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#getAttributes(java.lang.String, java.lang.String, boolean)
     */
    public Map getAttributes(String group, String key, boolean copy)
    {
        // Uses existsKey, which tests the attributes size instead of the data size, so entries
        // stored with attributes and no value are still found.
        if(group != "_Default" && !existsKey(group,key)){
            return null;
        }
        return getAttributes(key, copy);
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#put(java.lang.String, java.lang.Object)
     */
    public int[] put(String key, Object cachedObject) throws CacheException
    {
        // Puts into _Default with the system flag set. In insert this takes the keepAttributes
        // _put path, so the key's existing user attributes are meant to be kept.
        Map sysAttr = new HashMap();
        sysAttr.put("group", "_Default");

        return this.put(key,cachedObject, sysAttr, true);
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#put(java.lang.String, java.lang.Object, java.util.Map, boolean)
     */
    public int[] put(String key, Object cachedObject, Map attributes, boolean system) throws CacheException
    {
        // When system is true the map is the system attribute map, it must name a group, and no
        // user attributes are written. When it is false the map holds user attributes that replace
        // the old ones, and the group is forced to _Default.
        Map uAttributes = null;
        Map sysAttributes = attributes;
        boolean insertAttr = false;

        if(system){
            if(attributes.get("group")==null){
                throw new IllegalArgumentException("No group attribute specified in system attributes");
            }
        } else {
            sysAttributes = new HashMap();
            sysAttributes.put("group","_Default");
            insertAttr = true;
            uAttributes = attributes;
        }
        return this.insert(key, cachedObject, uAttributes, sysAttributes, insertAttr);
    }

    /**
     * Both attribute maps are given, so insert always takes the path that writes user and system
     * attributes together.
     */
    public int[] put(String key,  Object cachedObject, Map attributes, Map sysAttributes) throws CacheException
    {
        String group = (String)sysAttributes.get("group");

        if(group == null){
            throw new IllegalArgumentException("No group attribute specified in system attributes");
        } else {
            return insert(key, cachedObject,attributes,sysAttributes,true);

        }
    }

    /*
     *  Attribute-only methods
     */

    public int[] putAttributes(String key,Map attributes, Map sysAttributes) throws CacheException
    {
        String group = (String)sysAttributes.get("group");

        if(group == null){
            throw new IllegalArgumentException("No group attribute specified in system attributes");
        } else{
            return this.insert(key,null, attributes, sysAttributes,true);
        }
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#putAttributes(java.lang.String, java.util.Map)
     */
    public int[] putAttributes(String key, Map attributes) throws CacheException
    {
        // Attributes written this way put the key in the _Default group.
        Map sysAttributes = new HashMap();
        sysAttributes.put("group","_Default");

        return putAttributes(key, attributes, sysAttributes);
    }

    /**
     * Only registers the name; the group's key set and domain are created later, the first time
     * initGroupSet is called for it. The result is whatever count add reports.
     */
    public int insertGroup(String group)
    {
        return groupSet.add(group);
    }

    /**
     * Removes every entry of every group but leaves the groups registered, and returns the summed
     * counts.
     */
    public int remove()
    {
        Iterator it = this.groupSet.iterator();
        int incr = 0;
        while(it.hasNext()){
            incr += this.removeGroup((String)it.next());
        }
        return incr;
    }

    /**
     * Returns 0 for unregistered groups. Otherwise each key is removed through remove(group, key),
     * which deletes the data and drops the key from the group's key set.
     */
    public int removeGroup(String group)
    {
        if(!existsGroup(group)) {
            return 0;
        }
        SharedKeySet groupKeySet = this.initGroupSet(group);
        int incr = 0;
        if(groupKeySet != null){
            Iterator it = groupKeySet.iterator();
            while(it.hasNext()){
                incr += this.remove(group,(String)it.next());
            }
        }
        return incr;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#removeGroup(java.lang.String, boolean)
     */
    public int removeGroup(String group, boolean delete)
    {
        // Empties the group first. With delete set, it also unregisters the name, deletes the
        // shared key set and evicts it from the local cache. The return value adds the unregister
        // count and subtracts the delete count. An unknown group yields 0.
        SharedKeySet groupKeySet = this.initGroupSet(group);
        int incr = 0;
        if(groupKeySet != null){
            incr =this.removeGroup(group);
            if(delete){
                incr += groupSet.remove(group);
                incr -= groupKeySet.delete();
                groups.remove(group);

            }
        }
        return incr;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#remove(java.lang.String)
     */
    public int remove(String key)
    {
        // The group is taken from the key's own system attributes; a key without them is treated
        // as absent and 0 is returned.
        Map sysAttr = this.getSystemAttributes(key,false);
        if(sysAttr==null) {
            return 0;
        }
        String group = (String)sysAttr.get("group");
        return remove(group, key);
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#remove(java.lang.String, java.lang.String)
     */
    public int remove(String group, String key)
    {
        // Data is removed before the group key set is updated. An OutOfSharedMemoryError is logged
        // at severity 500 and answered with 0 instead of being rethrown.
        try {
            this._remove(key);
            return updateGroup(group,key,false);
        } catch(OutOfSharedMemoryError ex){
            loc.traceThrowableT(500,
            		"Not enough shared space for removing the key \"{1}\"  in cache region \"{0}\".",
            		Args.set(this.region, key), ex);
            return 0;
        }
    }

    /*
     *  Invalidation
     */
    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#invalidateGroup(java.lang.String)
     */
    public int invalidateGroup(String group)
    {
        // Invalidates each key listed in the group and sums the results; an unknown group yields
        // 0.
        SharedKeySet groupKeySet = this.initGroupSet(group);
        int incr = 0;
        if(groupKeySet != null){
            Iterator it = groupKeySet.iterator();
            while(it.hasNext()){
                incr += this.invalidate(group,(String)it.next());
            }
        }
        return incr;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#invalidate()
     */
    public int invalidate()
    {
        Iterator it = this.groupSet.iterator();
        int incr = 0;
        while(it.hasNext()){
            incr += this.invalidateGroup((String)it.next());
        }
        return incr;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#invalidate(java.lang.String, java.lang.String)
     */
    public int invalidate(String group, String key)
    {
        // The group plays no part: invalidation is per key.
        return invalidate(key);
    }

    /*
     * Different methods
     */
    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#size()
     */
    public int size()
    {
        // Sums count() over all registered groups, where size(group) gives 0 for an unknown group.
        int size = 0;

        Iterator it = this.groupSet.iterator();
        while(it.hasNext()){
            size += this.size((String)it.next());
        }
        return size;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#size(java.lang.String)
     */
    public int size(String group)
    {
        SharedKeySet groupKeySet = this.initGroupSet(group);
        return groupKeySet==null?0:groupKeySet.count();
    }

    /**
     * Eviction is the same as removal, so it reports the removal count.
     */
    public int evict(String key)
    {
    	/*
    	 * the object simply gets removed
    	 */
        return remove(key);
    }
    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#transport(java.lang.Object)
     */
    public Object transport(Object cachedObject)
    {
        // No transportable form is produced: both transport methods return null for any input.
        return null;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#recreateTransported(java.lang.Object)
     */
    public Object recreateTransported(Object transportable)
    {
        return null;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#flush()
     */
    public void flush()
    {
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#shutdown()
     */
    public void shutdown()
    {
        // Entries are removed while the group sets still exist, because remove() walks them. The
        // per-group key sets are deleted next, and the group-name set last.
        this.remove();
        Iterator it = this.groupSet.iterator();
        while(it.hasNext()){
            // Each name comes from groupSet, so initGroupSet finds it registered and returns a key
            // set.
            SharedKeySet keySet = this.initGroupSet((String)it.next());
            keySet.delete();
        }
        groupSet.delete();
        groups.clear();
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#keySet()
     */
    public Set keySet()
    {
        // Live view over all groups. contains and remove cast to String, and remove reports
        // whether the key existed before it deletes the key through remove(key).
        final FastSCAbstractStorage me = this;
        Set retValue = new AbstractSet(){
            public Iterator iterator(){ return new IteratorImpl(KEYS); }
            public int size() { return me.size(); }
            public boolean contains(Object o){ return me.exists((String)o); }
            public boolean remove(Object o){ boolean retValue = me.exists((String)o); me.remove((String)o); return retValue; }
            public void clear() { me.remove(); }
            };
        return retValue;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#keySet(java.lang.String)
     */
    public Set keySet(String group)
    {
        // For an unknown group, returns a new empty HashSet that is not linked to the storage.
        // Otherwise the view is bound to the key set found at call time, and its clear empties the
        // group without unregistering it.
        final FastSCAbstractStorage me = this;
        final String groupF = group;
        final SharedKeySet groupKeySet =  this.initGroupSet(group);
        Set retValue = null;
        if(groupKeySet == null) retValue = new HashSet();
        else
             retValue = new AbstractSet(){
            public Iterator iterator(){ return groupKeySet.iterator(); }
            public int size() { return groupKeySet.count(); }
            public boolean contains(Object o){ return groupKeySet.contains((String)o); }
            public boolean remove(Object o){ boolean retValue = this.contains(o); if(retValue) me.remove(groupF,(String)o); return retValue;}
            public void clear() { me.removeGroup(groupF); }
        };
        return retValue;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#values()
     */
    public Collection values()
    {
        // Values are fetched per key with copy set to true while iterating; clear removes all
        // entries but keeps the groups.
        final FastSCAbstractStorage me = this;
        Collection retValue = new AbstractSet(){
            public Iterator iterator(){ return new IteratorImpl(VALUES); }
            public int size() { return me.size(); }
            // Membership tests scan the values of every registered group, and a null argument throws
            // NullPointerException.
            public boolean contains(Object o){ Iterator it = me.groupSet.iterator(); while(it.hasNext()){ if(me.containsValue((String)it.next(),o)) return true; } return false; }
            public void clear() { me.remove(); }
            };
            return retValue;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#values(java.lang.String)
     */
    public Collection values(String group)
    {
        // containsValue on this view builds another values(group) view and scans it, so membership
        // costs a full pass over the group.
        final FastSCAbstractStorage me = this;
        final SharedKeySet groupKeySet = this.initGroupSet(group);
        final String groupF = group; //threat group as final
        Set retValue = null;
        if(groupKeySet == null) retValue = new HashSet(); //group does not exist
        else
            retValue = new AbstractSet(){
            public Iterator iterator(){ return new IteratorImpl(groupF,VALUES); }
            public int size() { return groupKeySet.count(); }
            public boolean contains(Object o){ return me.containsValue(groupF,o); }
            public void clear() { me.removeGroup(groupF); }
            };
        return retValue;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#entrySet()
     */
    public Set entrySet()
    {
        // Matches an entry by looking its key up with copy set to true and comparing by equals. An
        // entry with a null value matches whenever the lookup also yields null.
        final FastSCAbstractStorage me = this;
        Set retValue = new AbstractSet(){
            public Iterator iterator(){ return new IteratorImpl(ENTRIES);}
            public int size() { return me.size(); }
            public boolean contains(Object o){
                if(!(o instanceof Map.Entry)) return false;
                Map.Entry entry = (Map.Entry)o;
                Object key = entry.getKey();
                Object value = me.get((String)key,true);
                if(value == null || entry.getValue() == null){
                    if(value == null && entry.getValue() == null) return true;
                    else return false;
                } else return value.equals(entry.getValue());
            }
            public boolean remove(Object o){
                if(!this.contains(o)) return false;
                String key  = (String)((Map.Entry)o).getKey();
                me.remove(key);
                return true;
            }
            public void clear(){me.remove();}
        };
        return retValue;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#entrySet(java.lang.String)
     */
    public Set entrySet(String group)
    {
        // remove deletes by key alone, so the key's group is found again from its system
        // attributes and not taken from groupF.
        final String groupF = group;
        final FastSCAbstractStorage me = this;
        final SharedKeySet groupKeySet = this.initGroupSet(group);
        Set retValue = null;
        if(groupKeySet == null) retValue = new HashSet(); // The group does not exist
        else
            retValue = new AbstractSet(){
            public Iterator iterator(){ return new IteratorImpl(groupF,ENTRIES);}
            public int size() { return groupKeySet.count(); }
            public boolean contains(Object o){
                if(!(o instanceof Map.Entry)) return false;
                Map.Entry entry = (Map.Entry)o;
                Object key = entry.getKey();
                Object value = me.get(groupF,(String)key,true);
                if(value==null || entry.getValue()==null){
                    if(value==null && entry.getValue()==null) return true;
                    return false;
                } else return value.equals(entry.getValue());
            }
            public boolean remove(Object o) {
                if(!this.contains(o)) return false;
                String key  = (String)((Map.Entry)o).getKey();
                me.remove(key);
                return true;
            }
            public void clear(){me.removeGroup(groupF);}
        };
        return retValue;
    }

    /*
     *  Groups
     */
    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#getGroupSet()
     */
    public Set getGroupSet()
    {
        // View of the registered groups without _Default. size subtracts one for the _Default
        // entry, which the iterator skips. contains rejects null with NullPointerException and
        // answers false for _Default. remove and clear delete groups entirely.
        final FastSCAbstractStorage me = this;
        Set retValue = new AbstractSet(){
            public Iterator iterator(){ return new GroupSetIteratorImpl();}
            public int size() { return me.groupSet.count()-1; }
            public boolean contains(Object o){
                if(o==null) throw new NullPointerException("The parameter \"o\" is null");
                if(o.equals("_Default")) return false;
                else return me.existsGroup((String)o);

            }
            public boolean remove(Object o){
                if(o==null) throw new NullPointerException("The parameter \"o\" is null");
                if(!contains(o)) return false;
                else {
                    me.removeGroup((String)o,true);
                    return true;
                }
            }
            public void clear(){
                Iterator it = this.iterator();
                while(it.hasNext()){
                    me.removeGroup((String)it.next(),true);
                }
            }
        };
        return retValue;
    }

    public boolean existsGroup(String group)
    {
        return this.groupSet.contains(group);
    }
    
    /*
     *  Modifications
     */
    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#putSystemAttributes(java.lang.String, java.util.Map)
     */
    public int[] putSystemAttributes(String key, Map sysAttributes) throws CacheException
    {
        // Writes only system attributes. If the "group" attribute names a different group, insert
        // moves the key into it.
        String group = (String)sysAttributes.get("group");

        if(group == null){
            throw new IllegalArgumentException("No group attribute specified in system attributes");
        } else{
            return this.insert(key, null, null, sysAttributes, false);
        }
    }
    
    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.storage.StoragePlugin#getScope()
     */
    public byte getScope() {
        // The storage is reported as instance-scoped.
        return RegionScope.SCOPE_INSTANCE.toByte();
    }
    
    /*
     *  Protected methods
     */
    protected abstract void _remove(String key);
    /**
     * Called by insert when user and system attributes are both given with a value. Every write
     * hook must return an array of at least three elements, because insert may overwrite index 2
     * with the group-change count.
     */
    protected abstract int[] _put(String key,Object cachedObject, Map attributes, Map sysAttributes) throws CacheException;
    /**
     * Used when a value is put with only system attributes: insert passes the system map here as
     * the attributes argument together with keepAttributes set to true.
     */
    protected abstract int[] _put(String key,Object cachedObject, Map attributes,boolean keepAttributes) throws CacheException;
    /**
     * Used when no value is given but user attributes are.
     */
    protected abstract int[] _putAttributes(String key,Map attributes, Map sysAttributes) throws CacheException;
    /**
     * Used when neither a value nor user attributes are given.
     */
    protected abstract int[] _putSystemAttributes(String key, Map sysAttributes) throws CacheException;
    
    /*
     * Private methods
     */
    private SharedKeySet initGroupSet(String group){
        // The local cache is checked first. An unregistered group other than _Default yields null,
        // while _Default is opened even if it is not registered. The domain name follows start's
        // slash rules: with a group domain named "vmc/orders/Group", groups "/A/" and "A" both map
        // to "vmc/orders/Group/A".
        SharedKeySet groupKeySet = (SharedKeySet)groups.get(group);
        if(groupKeySet!=null) {
            return groupKeySet;
        } else if(group!= "_Default" && !groupSet.contains(group)) {
            return null;
        }
        String internalGroup = group;
        if(group.endsWith("/")){
            internalGroup = group.substring(0,group.length()-1);
        }
        String localGroupDomainStr;
        if(internalGroup.startsWith("/")){
        	localGroupDomainStr = this.groupDomain.getFullName() + internalGroup;
        } else {
        	localGroupDomainStr = this.groupDomain.getFullName()+ "/" + internalGroup;
        }
        SharingDomain localGroupDomain = SharingDomain.getSharingDomainByFullName(localGroupDomainStr);

        groupKeySet = new SharedKeyHashSet(localGroupDomain,GROUPS_SC_NAME);
        groups.put(group,groupKeySet);
        return groupKeySet;
    }

    /**
     * The group must be _Default or registered, because initGroupSet returns null otherwise. The
     * return value is the add or remove count of the key set.
     */
    private int updateGroup(String group,String key, boolean insert){
        SharedKeySet tmpGroup = this.initGroupSet(group);
        if(insert){
            return tmpGroup.add(key);
        } else {
            return tmpGroup.remove(key);
        }
    }
    
    /**
     * Both arguments must be non-null. The method scans the group's values one by one, using
     * equals against each non-null value.
     */
    private boolean containsValue(String group, Object object){
        if(group == null) throw new NullPointerException("The parameter \"group\" is null");
        if(object == null) throw new NullPointerException("The parameter \"object\" is null");

        Collection values = this.values(group);
        if(values == null) return false;
        Iterator it = values.iterator();
        Object tmp = null;
        while(it.hasNext()){
            tmp = it.next();
            if(tmp != null &&  tmp.equals(object)) return true;
        }
        return false;
    }
    /**
     * Like exists(group, key), but presence is judged by getAttributesSize returning -1, and there
     * is no _Default shortcut.
     */
    private boolean existsKey(String group, String key)
    {
        if(this.getAttributesSize(key) == -1) {
            return false;
        }
        SharedKeySet groupKeySet = this.initGroupSet(group);
        return groupKeySet==null?false:groupKeySet.contains(key);
    }

    /*
     * Inner classes
     */
    private class GroupSetIteratorImpl implements Iterator {
        /**
         * Walks the shared group-name set.
         */
        private Iterator itGroupSet = null;
        /**
         * Remembers the group returned by next, so remove can delete it; null means there is
         * nothing to remove.
         */
        private Object lastReturnedGroup = null;
        /**
         * Look-ahead slot, so hasNext can answer after _Default has been skipped.
         */
        private Object nextGroup = null;

        /**
         * Prefetches the first non-default group, so hasNext is right before the first call to
         * next.
         */
        public GroupSetIteratorImpl(){
            this.itGroupSet = groupSet.iterator();
            this.getNextGroup();
        }
        public boolean hasNext() { return (this.nextGroup==null)?false:true; }
        public Object next() {
            if(!this.hasNext()) throw new NoSuchElementException();
            this.lastReturnedGroup = nextGroup;
            this.getNextGroup();
            return this.lastReturnedGroup;
        }
        /**
         * Deletes the whole group and unregisters it. Calling it a second time without next throws
         * IllegalStateException.
         */
        public void remove() {
            if(this.lastReturnedGroup ==null) throw new IllegalStateException("No entry to be removed");
            removeGroup((String)lastReturnedGroup,true);
            lastReturnedGroup = null;
        }

        /**
         * Advances past every _Default entry and leaves null when the names run out.
         */
        private void getNextGroup(){
            this.nextGroup = null;
            while(itGroupSet.hasNext()){
                nextGroup = itGroupSet.next();
                if(!(nextGroup.equals("_Default"))) break;
                else nextGroup = null;
            }
        }

    }

    /**
     * Has two modes. With group null it chains the key sets of all registered groups and skips
     * empty ones; with a group set it walks only that group's key set.
     */
    private class IteratorImpl implements Iterator {
        private String group;
        private int type;
        /**
         * currentGroup iterates group names in all-groups mode; currentIterator iterates keys of
         * the current group and is null once the iterator is exhausted.
         */
        private Iterator currentGroup = null;
        private Iterator currentIterator = null;
        private Object lastReturnedKey = null;

        /**
         * Positions on the first non-empty group, or leaves currentIterator null if there is none.
         */
        public IteratorImpl(int type) {
            this.type = type;
            this.currentGroup = groupSet.iterator();
            this.nextGroup();
        }

        /**
         * Callers build this only after initGroupSet returned a key set, because the set's
         * iterator is taken without a null check.
         */
        public IteratorImpl(String group,int type) {
            this.group = group;
            this.type = type;
            SharedKeySet groupKeySet = initGroupSet(group);
            this.currentIterator = groupKeySet.iterator();
        }

        public boolean hasNext() {
            return this.currentIterator == null?false:this.currentIterator.hasNext();
        }

        /**
         * VALUES and ENTRIES modes look up each key with copy set to true, so each value is
         * fetched as the iteration reaches it.
         */
        public Object next() {
            Object retValue = null;
            if(this.currentIterator == null) throw new NoSuchElementException();
            this.lastReturnedKey = this.currentIterator.next();
            if(this.type == KEYS)    retValue = this.lastReturnedKey;
            else if(this.type == VALUES) retValue = FastSCAbstractStorage.this.get((String)this.lastReturnedKey,true);
            else if(this.type == ENTRIES) retValue = new Entry(this.lastReturnedKey,FastSCAbstractStorage.this.get((String)this.lastReturnedKey,true));
            // In all-groups mode it moves on right after a group's last key, so hasNext stays
            // accurate across group boundaries.
            if(this.group == null && !this.currentIterator.hasNext()) this.nextGroup();
            return retValue;
        }

        /**
         * Removes by key through remove(key), which finds the group from the key's system
         * attributes.
         */
        public void remove() {
            if(this.lastReturnedKey==null) throw new IllegalStateException("No entry to be removed");
            FastSCAbstractStorage.this.remove((String)lastReturnedKey);
            this.lastReturnedKey = null;
        }

        /**
         * Skips groups whose key sets are empty and sets currentIterator to null when no group is
         * left.
         */
        private void nextGroup(){
            while(this.currentGroup.hasNext()){
                String group = (String)this.currentGroup.next();
                SharedKeySet groupKeySet = initGroupSet(group);
                this.currentIterator = groupKeySet.iterator();
                if(this.currentIterator.hasNext()) return;
            }
            this.currentIterator = null;
        }
    }

    /**
     * A detached key/value pair: setValue changes only this object, not the stored entry. equals
     * and hashCode follow the Map.Entry rule; for example, a key hash of 5 and a value hash of 3
     * give 5 ^ 3 = 6.
     */
    public static class Entry implements Map.Entry {
        Object key;
        Object value;

        public Entry(Object key,Object value){
            this.key = key;
            this.value = value;
        }

        /**
         * Shallow copy: the new entry holds the same key and value references.
         */
        protected Object clone() {  return new Entry(this.key,this.value); }
        public Object getKey() {  return this.key; }
        public Object getValue() {  return this.value; }
        public Object setValue(Object value) {
            Object oldValue = this.value;
            this.value = value;
            return oldValue;
        }

        public boolean equals(Object o){
            if(!(o instanceof Map.Entry )) return false;
            Map.Entry e = (Map.Entry)o;
            return( (this.key == null ? e.getKey() == null : this.key.equals(e.getKey())) &&
                    (this.value == null ? e.getValue() == null : this.value.equals(e.getValue())) );
        }

        public int hashCode()
        {
            int hash = (key==null ? 0 : key.hashCode());
            return hash ^ (value==null ? 0 : value.hashCode() );
        }

        public String toString(){
            return this.key + "=" + this.value;
        }
    }

    /*
     * private helper methods
     */
    private int[] insert(String key,Object value, Map attributes, Map sysAttributes,boolean insertAttr) throws CacheException
    {
        // The target group must already be registered, including _Default, or
        // GroupNotExistsException code 18 is thrown before anything is written.
        String group = (String)sysAttributes.get("group");
        
        if(!groupSet.contains(group)){
            throw new GroupNotExistsException(18,this.region,group);
        }
        
        // The key's current group is read before the write, so a change of group can be detected
        // afterwards.
        Map currentSysAttr = getSystemAttributes(key,false);
        String currentGroup = (currentSysAttr==null?null:(String)currentSysAttr.get("group"));
        int[] retValue = null;
        
        try {
            // The branch is chosen by whether there is a value and whether user attributes are
            // written. A value with attributes goes to _put with both maps, and a value alone goes
            // to the keepAttributes _put. Attributes alone go to _putAttributes, and neither goes
            // to _putSystemAttributes.
            if(value != null && insertAttr){
                retValue = this._put(key,value, attributes, sysAttributes);
            } else if(value != null && !insertAttr){
                retValue = this._put(key,value, sysAttributes, true);
            } else if(insertAttr){
                retValue = this._putAttributes(key,attributes, sysAttributes);
            } else {
                retValue = this._putSystemAttributes(key, sysAttributes);
            }
            
            // Move the key into the new group's key set
            if(!group.equals(currentGroup)){
                // When the group changes, index 2 becomes the add count into the new group plus
                // the remove count from the old one. For example, moving a key from A to B sums
                // both. If the group is unchanged, the subclass's value at index 2 is left as it
                // was.
                retValue[2] = this.updateGroup(group,key,true);
                if(currentGroup != null){
                    retValue[2] += this.updateGroup(currentGroup,key,false);
                }
            }
        
        } catch(OutOfSharedMemoryError ex){
            // Unlike remove, a put that runs out of shared memory logs the error and then rethrows
            // it to the caller.
            loc.traceThrowableT(500, 
            		"Not enough shared space for storing the key \"{1}\"  in cache region \"{0}\".", 
            		Args.set(this.region, key), ex);
            throw ex;
        }
        
        return retValue;
    }
    
    /**
     * Serializable holder for a key's user and system attribute maps, available to subclasses.
     */
    protected static class MetaData implements Serializable {
        Map attributes = null;
        Map sysAttributes = null;

    }
}
