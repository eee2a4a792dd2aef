package com.sap.vmc.cache.impl.admin;

import com.sap.vmc.application.admin.Activation;
import com.sap.vmc.application.admin.AppManager;
import com.sap.vmc.application.admin.AppManagerFactory;
import com.sap.vmc.cache.admin.CacheAdmin;
import com.sap.vmc.cache.admin.CacheAdminFactory;
import com.sap.vmc.cache.admin.Monitor;
import com.sap.vmc.cache.impl.CacheService;
import com.sap.vmc.core.SystemInfo;
import com.sap.vmc.util.collection.SoftDataHashMap;

import java.util.Map;

/** 
 * Implementation of the factory for the cache administration instances.
 */
public class CacheAdminFactoryImpl extends CacheAdminFactory {
    
    /**
     * Reference to the AppManager object.
     */
    private static final AppManager appManager;
    
    static {
        // Initialize the reference on the AppManager object only for engine
        // type 1; otherwise just the default application is served.
        if (SystemInfo.getEngineType() == 1) {
            appManager = AppManagerFactory.getInstance();
        } else {
            appManager = null;
        }
    }
    
    /**
     * Cache of the admin instances per application context. Once put, an
     * element is never replaced and the reference to the map itself is never
     * replaced. All access is synchronized.
     */
    private Map adminInstanceCache = new SoftDataHashMap();
    
    /* (non-Javadoc)
     * @see com.sap.vmc.cache.admin.CacheAdminFactory#get()
     */
    @Override
    public synchronized CacheAdmin get() {

        Activation appContext;
        // Get the current activation context.
        if (appManager != null) {
            appContext = appManager.getCurrentActivation();
        } else {
            // We are in RI mode.
            appContext = null;
        }
        
        // We have the default app even on the RI.
        String appContextId = (appContext == null) ? "Default" : appContext.getId();
        
        // Every call without an activation maps to the same "Default" entry, so such callers share
        // one admin instance.
        return get(appContextId);
    }
    
    /* (non-Javadoc)
     * @see com.sap.vmc.cache.admin.CacheAdminFactory#get(java.lang.String)
     */
    @Override
    public synchronized CacheAdmin get(String appContext) {
        
        // A null key is rejected explicitly so that it never reaches the map as a key.
        if (appContext == null) {
            throw new NullPointerException(
                "The parameter \"appContext\" is null.");
        }
        
        // The lookup and the put below run under the same monitor, so two threads asking for one
        // context never create two admin instances.
        CacheAdmin retValue = (CacheAdmin) adminInstanceCache.get(appContext);
        
        if (retValue != null) {
            return retValue;
        }
        
        // Instances are created lazily, one per context id, on the first request for that id.
        retValue = new CacheAdminImpl(appContext);
        adminInstanceCache.put(appContext, retValue);
        
        return retValue;
    }
    
    /* (non-Javadoc)
     * @see com.sap.vmc.cache.admin.CacheAdminFactory#getGlobalCacheMonitor()
     */
    @Override
    public Monitor getGlobalCacheMonitor() {
        // Not synchronized: it reads the service-wide shared monitor and touches no state of this
        // factory.
        return CacheService.getSharedMonitor().getMonitor();
    }
    
}
