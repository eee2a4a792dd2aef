/*
 * Keeps cache entries in copy-only shared closures. Each key's value lives in the inherited data
 * domain, and its attribute and system-attribute maps are bundled in one MetaData object in the
 * inherited metadata domain. Every put variant funnels into the six-argument private _put, which
 * writes the value closure first and then the metadata closure, and returns both sizes. Reads
 * always go through copy(), so the copy flag of the getters has no effect here. Partial attribute
 * updates read the stored MetaData, replace one map and write the whole object back.
 */
package com.sap.vmc.cache.impl.spi.storage;

import com.sap.vmc.cache.exception.CacheException;
import com.sap.vmc.cache.exception.WriteException;
import com.sap.vmc.cache.spi.Pluggable;
import com.sap.vmc.core.sharing.CopyOnlySharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;

import java.util.Map;

public class FastSCCopyOnlyStorage extends FastSCAbstractStorage {
    private static final String STORAGE_NAME = "SCCopyOnlyStoragePlugin";
    private static final String STORAGE_DESCRIPTION =
        "Storage plugin based on copy-only shared closures";
    
    
    public FastSCCopyOnlyStorage() {
    }
    
    public FastSCCopyOnlyStorage(String appContext, String regDomain) {
        this.appContext = appContext;
        this.regDomain = regDomain;
    }
    
    
    /**
     * Each call builds a new storage that carries over only appContext and regDomain from this
     * instance.
     */
    public Pluggable getInstance() {
        Pluggable instance = new FastSCCopyOnlyStorage(appContext, regDomain);
        return instance;
    }
    
    public String getName() {
        return STORAGE_NAME;
    }
    
    public String getDescription() {
        return STORAGE_DESCRIPTION;
    }
    
    
    public int getSize(String key) {
        if (key == null)
            throw new NullPointerException("The parameter \"key\" is null");
        
        CopyOnlySharedClosure closure = dataDomain.getCopyOnlySharedClosure(key);
        return closure.getSize();
    }
    
    /**
     * Deletes only the value closure, so the key's metadata closure stays in place, unlike
     * _remove. The result is 0 in every case.
     */
    public int invalidate(String key) {
        if (key == null)
            throw new NullPointerException("The parameter \"key\" is null");
        
        CopyOnlySharedClosure closure = dataDomain.getCopyOnlySharedClosure(key);
        closure.delete();
        return 0;
    }
    
    // the copy parameter is ignored, the value is always copied
    public Object get(String key, boolean copy) {
        if (key == null)
            throw new NullPointerException("The parameter \"key\" is null");
        
        CopyOnlySharedClosure closure = dataDomain.getCopyOnlySharedClosure(key);
        Object retValue = closure.copy();
        return retValue;
    }
    
    // the copy parameter is ignored, the attributes are always copied
    public Map getAttributes(String key, boolean copy) {
        if (key == null)
            throw new NullPointerException("The parameter \"key\" is null");
        
        CopyOnlySharedClosure closure = metaDomain.getCopyOnlySharedClosure(key);
        // If copy yields null, the method returns null rather than an empty map.
        MetaData metaData = (MetaData)closure.copy();
        Map retValue = null;
        if (metaData != null)
            retValue = metaData.attributes;
        return retValue;
    }
    
    public int getAttributesSize(String key) {
        CopyOnlySharedClosure closure = metaDomain.getCopyOnlySharedClosure(key);
        return closure.getSize();
    }
    
    // the copy parameter is ignored, the system attributes are always copied
    public Map getSystemAttributes(String key, boolean copy) {
        if (key == null)
            throw new NullPointerException("The parameter \"key\" is null");
        
        CopyOnlySharedClosure closure = metaDomain.getCopyOnlySharedClosure(key);
        MetaData metaData = (MetaData)closure.copy();
        Map retValue = (metaData == null) ? null : metaData.sysAttributes;
        return retValue;
    }
    
    
    /**
     * With system true the map is stored as system attributes and the existing user attributes are
     * kept. With system false it becomes the user attributes and the existing system attributes
     * are kept. For example, put(k, v, m, false) calls _put(k, v, m, m, true, false), so only
     * metaData.attributes is set to m.
     */
    protected int[] _put(String key, Object cachedObject, Map attributes, boolean system)
        throws CacheException {
        boolean insertAttr = !system;
        return _put(key, cachedObject, attributes, attributes, insertAttr, system);
    }
    
    protected int[] _putAttributes(String key, Map attributes, Map sysAttributes)
        throws CacheException {
        // Both flags are true, so a fresh MetaData replaces both maps, even when one argument is
        // null.
        return _put(key, null, attributes, sysAttributes, true, true);
    }
    
    protected int[] _putSystemAttributes(String key, Map sysAttributes)
        throws CacheException {
        // Passing null as cachedObject skips the value write, so only retValue[1] is filled.
        return _put(key, null, null, sysAttributes, false, true);
    }
    
    /**
     * Removes the value closure first, then the metadata closure.
     */
    protected void _remove(String key) {
        CopyOnlySharedClosure closure = dataDomain.getCopyOnlySharedClosure(key);
        closure.delete();
        
        closure = metaDomain.getCopyOnlySharedClosure(key);
        closure.delete();
    }
    
    protected int[] _put(String key, Object cachedObject, Map attributes, Map sysAttributes)
        throws CacheException {
        return _put(key, cachedObject, attributes, sysAttributes, true, true);
    }
    
    
    /**
     * Stores the value in the key's data closure and reports that closure's size. A
     * NotShareableException from create is rethrown as a WriteException carrying region, key and
     * the value.
     */
    private int _put(String key, Object cachedObject) throws WriteException {
        try {
            CopyOnlySharedClosure closure = dataDomain.getCopyOnlySharedClosure(key);
            closure.create(cachedObject);
            return closure.getSize();
        }
        catch (NotShareableException ex) {
            throw new WriteException(16, region, key, cachedObject, ex);
        }
    }
    
    private int _putAttributes(String key, MetaData metaData) throws WriteException {
        try {
            CopyOnlySharedClosure closure = metaDomain.getCopyOnlySharedClosure(key);
            closure.create(metaData);
            return closure.getSize();
        }
        catch (NotShareableException ex) {
            throw new WriteException(17, new Object[] {region, key, metaData.attributes, metaData.sysAttributes}, ex);
        }
    }
    
    /**
     * In the result, index 0 holds the value closure size and index 1 the metadata closure size. A
     * slot left at -1 was not written, and indexes 2 and 3 are never set here. A null cachedObject
     * means the value is not written.
     */
    private int[] _put(String key, Object cachedObject, Map attributes, Map sysAttributes, boolean insertAttr, boolean insertSysAttr)
        throws CacheException {
        int[] retValue = new int[] {-1, -1, -1, -1};
        if (cachedObject != null)
            retValue[0] = _put(key, cachedObject);
        if (insertAttr || insertSysAttr) {
            MetaData metaData = null;
            // When both maps are to be written there is nothing to keep, so the old metadata is
            // not read.
            if (insertAttr && insertSysAttr) {
                metaData = new MetaData();
                metaData.attributes = attributes;
                metaData.sysAttributes = sysAttributes;
            }
            else {
                // This is a read-modify-write: the stored MetaData is copied, or a new one is made
                // if none comes back, and only one map is replaced, so the other keeps its stored
                // value.
                CopyOnlySharedClosure closure = metaDomain.getCopyOnlySharedClosure(key);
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
