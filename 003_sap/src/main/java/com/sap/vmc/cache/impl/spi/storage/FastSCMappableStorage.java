/*
 * Keeps cache entries in mappable shared closures. Each key's value lives in the inherited data
 * domain, and its attribute and system-attribute maps are bundled in one MetaData in the metadata
 * domain. Unlike the copy-only variant, readers choose on each call between copy() and map()
 * through the copy flag. Writes all route to the six-argument private _put, which stores the value
 * closure, then the metadata closure, and returns both sizes.
 */
package com.sap.vmc.cache.impl.spi.storage;

import com.sap.vmc.cache.exception.CacheException;
import com.sap.vmc.cache.exception.WriteException;
import com.sap.vmc.cache.spi.Pluggable;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;

import java.util.Map;

/**
 * Storage plugin based on mappable shared closures.
 */
public class FastSCMappableStorage extends FastSCAbstractStorage {
    private static final String STORAGE_NAME = "SCMappableStoragePlugin";
    private static final String STORAGE_DESCRIPTION =
        "Storage plugin based on mappable shared closures";
    
    
    public FastSCMappableStorage() {
    }
    
    public FastSCMappableStorage(String appContext, String regDomain) {
        this.appContext = appContext;
        this.regDomain = regDomain;
    }
    
    
    public Pluggable getInstance() {
        Pluggable instance = new FastSCMappableStorage(appContext, regDomain);
        return instance;
    }
    
    public String getName() {
        return STORAGE_NAME;
    }
    
    public String getDescription() {
        return STORAGE_DESCRIPTION;
    }
    
    
    public int getSize(String key) {
        MappableSharedClosure closure = dataDomain.getMappableSharedClosure(key);
        int retValue = closure.getSize();
        return retValue;
    }
    
    /**
     * Deletes only the value closure, leaving the metadata in place, and always returns 0.
     */
    public int invalidate(String key) {
        MappableSharedClosure closure = dataDomain.getMappableSharedClosure(key);
        closure.delete();
        return 0;
    }
    
    public Object get(String key, boolean copy) {
        MappableSharedClosure closure = dataDomain.getMappableSharedClosure(key);
        // A true copy flag takes copy() and false takes map(). For example, get(k, false) returns
        // the result of closure.map().
        Object retValue = (copy) ? closure.copy() : closure.map();
        return retValue;
    }
    
    public Map getAttributes(String key, boolean copy) {
        MappableSharedClosure closure = metaDomain.getMappableSharedClosure(key);
        // A null result from either call yields null rather than an empty map.
        MetaData metaData = (copy) ? (MetaData)closure.copy() : (MetaData)closure.map();
        Map retValue = null;
        if (metaData != null)
            retValue = metaData.attributes;
        return retValue;
    }
    
    public int getAttributesSize(String key) {
        MappableSharedClosure closure = metaDomain.getMappableSharedClosure(key);
        return closure.getSize();
    }
    
    public Map getSystemAttributes(String key, boolean copy) {
        MappableSharedClosure closure = metaDomain.getMappableSharedClosure(key);
        MetaData metaData = (copy) ? (MetaData)closure.copy() : (MetaData)closure.map();
        return (metaData == null) ? null : metaData.sysAttributes;
    }
    
    
    protected int[] _putSystemAttributes(String key, Map sysAttributes)
        throws CacheException {
        // Only the system attributes are replaced. The null cachedObject skips the value write,
        // leaving retValue[0] at -1.
        return _put(key, null, null, sysAttributes, false, true);
    }
    
    protected int[] _putAttributes(String key, Map attributes, Map sysAttributes)
        throws CacheException {
        return _put(key, null, attributes, sysAttributes, true, true);
    }
    
    /**
     * Deletes the value closure before the metadata closure.
     */
    protected void _remove(String key) {
        MappableSharedClosure closure = dataDomain.getMappableSharedClosure(key);
        closure.delete();
        
        closure = metaDomain.getMappableSharedClosure(key);
        closure.delete();
    }
    
    protected int[] _put(String key, Object cachedObject, Map attributes, Map sysAttributes)
        throws CacheException {
        return _put(key, cachedObject, attributes, sysAttributes, true, true);
    }
    
    /**
     * With system true the map is stored as system attributes, and with system false as user
     * attributes. In both cases the other map is kept from the stored MetaData. For example,
     * put(k, v, m, true) calls _put(k, v, m, m, false, true).
     */
    protected int[] _put(String key, Object cachedObject, Map attributes, boolean system)
        throws CacheException {
        boolean insertAttr = !system;
        return _put(key, cachedObject, attributes, attributes, insertAttr, system);
    }
    
    
    /**
     * A NotShareableException from create becomes a WriteException carrying region, key and the
     * value. On success the closure's size is returned.
     */
    private int _put(String key, Object cachedObject) throws WriteException {
        try {
            MappableSharedClosure closure = dataDomain.getMappableSharedClosure(key);
            closure.create(cachedObject);
            return closure.getSize();
        }
        catch (NotShareableException ex) {
            throw new WriteException(16, new Object[] {region, key, cachedObject}, ex);
        }
    }
    
    private int _putAttributes(String key, MetaData metaData) throws WriteException {
        try {
            MappableSharedClosure closure = metaDomain.getMappableSharedClosure(key);
            closure.create(metaData);
            return closure.getSize();
        }
        catch (NotShareableException ex) {
            throw new WriteException(17, new Object[] {region, key, metaData.attributes, metaData.sysAttributes}, ex);
        }
    }
    
    /**
     * Returns {valueSize, metaSize, -1, -1}, and a slot stays -1 when its write is skipped.
     */
    private int[] _put(String key, Object cachedObject, Map attributes, Map sysAttributes, boolean insertAttr, boolean insertSysAttr)
        throws CacheException {
        int[] retValue = new int[] {-1, -1, -1, -1};
        if (cachedObject != null)
            retValue[0] = _put(key, cachedObject);
        if (insertAttr || insertSysAttr) {
            MetaData metaData = null;
            if (insertAttr && insertSysAttr) {
                metaData = new MetaData();
                metaData.attributes = attributes;
                metaData.sysAttributes = sysAttributes;
            }
            else {
                MappableSharedClosure closure = metaDomain.getMappableSharedClosure(key);
                // The merge reads with copy(), never map(), then sets one map on the result before
                // writing it back. A missing MetaData is replaced by a new one.
                metaData = (MetaData)closure.copy();
                if (metaData == null)
                    metaData = new MetaData();
                if (insertAttr)
                    metaData.attributes = attributes;
                else
                    metaData.sysAttributes = sysAttributes;
            }
            retValue[1] = _putAttributes(key, metaData);
        }
        return retValue;
    }
}
