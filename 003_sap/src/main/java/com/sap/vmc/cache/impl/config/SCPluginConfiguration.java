/*
 * Holds plugin metadata keyed by plugin name and turns one entry into a live, initialized
 * Pluggable instance. Entries are added one at a time or in bulk through insert. loadPlugin looks
 * the name up, asks getClassLoader for a loader matching the application prefix, instantiates the
 * class through its no-argument constructor and calls init with the plugin name and the stored
 * properties. Each load failure is logged to the cache category with a message number and reported
 * as a PluginException.
 */
package com.sap.vmc.cache.impl.config;

import com.sap.vmc.application.admin.Activation;
import com.sap.vmc.application.admin.AppManager;
import com.sap.vmc.application.admin.AppManagerFactory;
import com.sap.vmc.cache.exception.PluginException;
import com.sap.vmc.cache.spi.Pluggable;
import com.sap.vmc.core.SystemInfo;
import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SCPluginConfiguration
    implements Serializable
{
    private static final Location         loc = Location.getLocation(SCConfigurationStore.class);
    private static final LocalizableCategory cat =
                                   LocalizableCategory.getCategory("/System/Server/Cache");
    // application manager is only available on engine type 1
    private static final AppManager appManager =
        SystemInfo.getEngineType() == 1
        ?  AppManagerFactory.getInstance()
        :  null;

    /**
     * Maps plugin name to ConfigurationStore.PluginMetaData. Inserting an existing name replaces
     * the earlier entry, and insert(Map) copies every entry over whatever is present. The map is
     * raw, so a value that is not PluginMetaData only fails at the cast in loadPlugin.
     */
    HashMap plugins = new HashMap();


    public boolean existsPlugin(String name)
    {
        return plugins.containsKey(name);
    }


    public void insert(String name, ConfigurationStore.PluginMetaData metaData)
    {
        plugins.put(name, metaData);
    }


    public void insert(Map pluginMetaData)
    {
        plugins.putAll(pluginMetaData);
    }


    /**
     * Returns null, not an exception, when the name is unknown. Each call creates and initializes
     * a new instance; this class does not cache the result.
     */
    Pluggable loadPlugin(String appPrefix, String name)
        throws PluginException
    {
        ConfigurationStore.PluginMetaData metaData = (ConfigurationStore.PluginMetaData)plugins.get(name);
        if (metaData == null) {
            return null;
        }
        // load plugin
        ClassLoader loader = getClassLoader(appPrefix);
        Pluggable pluggable = null;
        try {
            Class pluggableClazz = loader.loadClass(metaData.className);
            // newInstance needs an accessible no-argument constructor. A class that does not
            // implement Pluggable fails this cast with a ClassCastException, which none of the
            // catch clauses below handles.
            pluggable = (Pluggable) pluggableClazz.newInstance();
            pluggable.init(name, metaData.props);
            return pluggable;
        }
        catch (ClassNotFoundException ex) {
            // class not found
            cat.logThrowable(400, loc, "SVMCRT_CACHE",
                             11,
                             "The plugin \"&1\" cannot be loaded.",
                             metaData.className, ex);
            throw new PluginException(11, metaData.className);
        }
        catch (IllegalAccessException ex) {
            // class can not be accessed
            cat.logThrowable(400, loc, "SVMCRT_CACHE",
                             12,
                             "The plugin \"&1\" cannot be accessed.",
                             metaData.className, ex);
            throw new PluginException(12, metaData.className);
        }
        catch (InstantiationException ex) {
            // can not instantiation class
            cat.logThrowable(400, loc, "SVMCRT_CACHE",
                             13,
                             "The plugin \"&1\" cannot be instantiated.",
                             metaData.className, ex);
            throw new PluginException(13, metaData.className);
        }
        catch (PluginException ex) {
            // plugin init method failed
            cat.logThrowable(400, loc, "SVMCRT_CACHE",
                             40,
                             "The plugin \"&2\" cannot be initialized in application context \"&1\".",
                             new Object[] { appPrefix, metaData.className }, ex);
           // The PluginException comes from init; it is logged as message 40 with both the
           // application prefix and the class name, then rethrown unchanged.
           throw ex;
        }
    }
    
    
    /**
     * Falls back to the thread context class loader when there is no application manager (any
     * engine type other than 1) or when no activation is registered for appPrefix. Otherwise it
     * uses the activation's loader, so plugin classes resolve in that application's context.
     */
    ClassLoader  getClassLoader(String appPrefix)
    {
        if (appManager == null) {
            return Thread.currentThread().getContextClassLoader();
        }
        Activation activation = appManager.getActivation(appPrefix);
        if (activation == null) {
            return Thread.currentThread().getContextClassLoader();
        }
        return  activation.getClassLoader();
    }
}
