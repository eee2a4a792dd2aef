package com.sap.vmc.cache.admin;

import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;

public abstract class CacheAdminFactory {

    /**
     * The default context id (''Default'').
     */
    public static final String defaultContextId = "Default";

    private static final Location loc = Location.getLocation(CacheAdminFactory.class);
    private static final LocalizableCategory cat = LocalizableCategory.getCategory("/System/Server/Cache");
    
    private static final String IMPLEMENTATION_CLASS = "com.sap.vmc.cache.impl.admin.CacheAdminFactoryImpl";

    /**
     * Stays null if creating the implementation failed, and creation is then retried on the next
     * call.
     */
    private static CacheAdminFactory factory = null;

    /**
     * Creates and returns the singleton instance of a CacheAdminFactory.
     *
     * @return Instance of a CacheAdminFactory
     */
    public synchronized static CacheAdminFactory createFactory() {
        if (factory == null) {
            try {
                // create an instance of CacheAdminFactory
                Class implClass = Class.forName(IMPLEMENTATION_CLASS);
                factory = (CacheAdminFactory)implClass.newInstance();
            }
            catch(ClassNotFoundException cnfe) {
                // Errors are logged and swallowed; the method then returns null, which callers
                // must handle.
                cat.logThrowable(500, loc, "SVMCRT_CACHE", 3, "The implementation class \"&2\" for the \"&1\" is not found", new Object[] {CacheAdminFactory.class.getName(), IMPLEMENTATION_CLASS}, cnfe);
            }
            catch(InstantiationException ie) {
                cat.logThrowable(500, loc, "SVMCRT_CACHE", 7, "The implementation class \"&2\" for the \"&1\" cannot be instantiated", new Object[] {CacheAdminFactory.class.getName(), IMPLEMENTATION_CLASS}, ie);
            }
            catch(IllegalAccessException ia) {
                cat.logThrowable(500, loc, "SVMCRT_CACHE", 6, "The implementation class \"&2\" for the \"&1\" cannot be accessed", new Object[] {CacheAdminFactory.class.getName(), IMPLEMENTATION_CLASS}, ia);
            }
        }
        return factory;
    }

    /**
     * Retrieves the CacheAdmin for the default context.
     * Convenience method, the default context is defined by the context id "Default".
     *
     * @return Instance of a CacheAdmin
     */
    public abstract CacheAdmin get();

    /**
     * Retrieves the CacheAdmin for a specific context id.
     *
     * @param contextId Context id.
     * @return Instance of a CacheAdmin
     */
    public abstract CacheAdmin get(String contextId);

    /**
     * Retrieves the global CacheMonitor to monitor the overall system.
     */
    public abstract Monitor getGlobalCacheMonitor();

}
