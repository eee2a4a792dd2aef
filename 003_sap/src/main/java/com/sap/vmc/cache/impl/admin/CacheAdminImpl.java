/*
 * Parses application cache configuration trees into plugin and region metadata and manages regions
 * and plugins for one application context. All of it is stored in a ConfigurationStore that the
 * constructor obtains per context id. applyConfiguration reads the configuration through the
 * ConfigManager and walks it in stages: root, then plugin and region nodes, then region_config and
 * element_config children. It fills two local maps and hands both to the store in a single insert.
 * Region lookups build CacheRegionAdmin objects and keep them in a local map keyed by region name.
 * An entry is rebuilt when the store's creation timestamp for that region changes. A
 * client-dependent region gets per-client copies named base plus underscore plus client, created
 * on first request, and cache-wide size limits come from one static GlobalEvictionPolicy shared by
 * every instance.
 */
package com.sap.vmc.cache.impl.admin;

import com.sap.vmc.cache.admin.CacheAdmin;
import com.sap.vmc.cache.admin.CacheRegionAdmin;
import com.sap.vmc.cache.admin.PluginType;
import com.sap.vmc.cache.admin.RegionConfiguration;
import com.sap.vmc.cache.core.ElementConfiguration;
import com.sap.vmc.cache.core.EvictionPeriod;
import com.sap.vmc.cache.core.QuotaLevel;
import com.sap.vmc.cache.core.RegionPriority;
import com.sap.vmc.cache.core.RegionScope;
import com.sap.vmc.cache.exception.CacheException;
import com.sap.vmc.cache.exception.ConfigNotFoundException;
import com.sap.vmc.cache.exception.InvalidConfigException;
import com.sap.vmc.cache.exception.PluginException;
import com.sap.vmc.cache.exception.PluginExistsException;
import com.sap.vmc.cache.exception.RegionExistsException;
import com.sap.vmc.cache.impl.CacheService;
import com.sap.vmc.cache.impl.config.ConfigurationStore;
import com.sap.vmc.cache.impl.config.ConfigurationStoreFactory;
import com.sap.vmc.cache.impl.config.ElementConfigurationImpl;
import com.sap.vmc.cache.impl.config.RegionConfigurationImpl;
import com.sap.vmc.cache.impl.spi.GlobalEvictionPolicy;
import com.sap.vmc.cache.impl.spi.GlobalEvictionPolicyFactory;
import com.sap.vmc.cache.spi.Pluggable;
import com.sap.vmc.config.ConfigException;
import com.sap.vmc.config.ConfigManager;
import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.Configuration;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;

/**
 * Every read and write of configuration state goes through configStore, while the regions map only
 * caches admin objects. A region removed from the store therefore disappears from lookups even
 * when a stale admin is still cached here.
 */
public class CacheAdminImpl implements CacheAdmin {
    private static final Location loc =
        Location.getLocation(CacheAdminImpl.class);

    /**
     * The order is significant: getAttrIndexWithCheck returns the matching position, and the
     * switch in getPluginConfiguration maps 0 to storage, 1 to eviction and 2 to cache reader, so
     * reordering or inserting entries changes which PluginType a name produces.
     */
    private static final String PLUGIN_TYPES[] =
        new String[] { "storage", "eviction", "reader" };
    /**
     * Index 0 ("size") makes getRegionConfiguration store Long limits through setSizeQuota; any
     * other matching index (here only "count") stores Integer limits through setCountQuota.
     */
    private static final String QUOTA_TYPES[] = new String[] { "size", "count" };
    /**
     * Full year/month/day hour:minute:second pattern for abs_eviction_time; when a value without
     * the date part fails to parse, getElementConfiguration prefixes the current date and parses
     * again with this same format.
     */
    private static final SimpleDateFormat ABS_TIME_FORMAT =
        new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * Accepts three colon-separated integers such as "2:15:0"; parsing integer-style fields yields
     * Long objects, which the casts in getElementConfiguration rely on when building a custom
     * EvictionPeriod.
     */
    private static final MessageFormat PERIOD_FORMAT =
        new MessageFormat("{0,number,integer}:{1,number,integer}:{2,number,integer}");
    
    /**
     * Static, so the four limit getters report the same values no matter which application
     * context's admin is asked.
     */
    private static final GlobalEvictionPolicy globalPolicy = GlobalEvictionPolicyFactory.get();    
    
    /** Map<String,CacheRegionAdmin> */
    private Map regions;
    /**
     * Obtained once per context id; region and plugin existence checks, inserts and deletes all go
     * to this store.
     */
    private ConfigurationStore configStore;
    /**
     * Kept so createRegion can name the context in its error and trace messages.
     */
    private String appContextId;

    /**
     * The store is looked up before the map is created; the regions map starts empty and is filled
     * lazily by getRegion and createRegion.
     */
    public CacheAdminImpl(String appContextId) {
        if (appContextId == null) {
            throw new NullPointerException("The parameter \"appContext\" is null");
        }
        this.appContextId = appContextId;
        this.configStore =
                ConfigurationStoreFactory.getConfigurationStore(appContextId);
        this.regions = (Map)new HashMap();
    }

    /**
     * Returns false without reading anything when the store already holds this appName/logicalName
     * pair; otherwise the result is whatever the store's insert reports. A missing or malformed
     * configuration surfaces as ConfigNotFoundException or InvalidConfigException before anything
     * is inserted.
     */
    public boolean applyConfiguration(String appName, String logicalName) throws CacheException {
        if (appName == null) {
            throw new NullPointerException("The parameter \"appName\" is null");
        }
        if (logicalName == null) {
            throw new NullPointerException("The parameter \"logicalName\" is null");
        }
        final boolean isDebug = CacheAdminImpl.loc.beDebug();
        if (this.configStore.existsAppConfiguration(appName, logicalName)) {
            if (isDebug) {
                CacheAdminImpl.loc.debugT("Cache configuration for application \"{0}\" already exists.",
                    Args.set(appName));
            }
            return false;
        }
        // Fresh local maps mean a parse that throws halfway leaves the store untouched; only a
        // fully parsed configuration reaches insertAppConfiguration.
        final Map regions = (Map)new HashMap();
        final Map plugins = (Map)new HashMap();
        this.getCacheConfiguration(appName, logicalName, regions, plugins);
        return this.configStore.insertAppConfiguration(appName, logicalName, plugins, regions);
    }

    /**
     * Clears the store but not the local regions map; cached admins become unreachable because
     * getRegion checks existsRegion before consulting the map.
     */
    public void removeConfiguration() {
        this.configStore.delete();
    }

    public CacheRegionAdmin defineRegion(final String name, final Properties props) throws CacheException {
        return null;
    }

    /**
     * Registers a region with default region and element configurations and no application,
     * configuration name or client. The same timestamp goes into the metadata and the returned
     * admin, so a later getRegion sees them as matching. The admin is not put into the local map,
     * so the first getRegion for this name builds its own.
     */
    public synchronized CacheRegionAdmin defineRegion(final String name) throws CacheException {
        if (name == null) {
            throw new NullPointerException("The parameter \"name\" is null");
        }
        final RegionConfigurationImpl regConf = new RegionConfigurationImpl();
        final ElementConfiguration elmConf = new ElementConfigurationImpl();
        // This timestamp is the version marker that getRegion compares against cached admins;
        // defining the same name again gives a new value and invalidates older admins.
        final long timeStamp = System.currentTimeMillis();
        final ConfigurationStore.RegionMetaData regMetaData =
            new ConfigurationStore.RegionMetaData();
        regMetaData.regConf = regConf;
        regMetaData.elmConf = elmConf;
        regMetaData.appName = null;
        regMetaData.confName = null;
        regMetaData.extName = name;
        regMetaData.client = null;
        regMetaData.timeStamp = timeStamp;
        this.configStore.insertRegion(name, regMetaData);
        final CacheRegionAdmin retValue = new CacheRegionAdminImpl(name,
                this.configStore, timeStamp);
        return retValue;
    }

    /**
     * Deletes only from the store; a cached admin for the name stays in the map but is never
     * returned, because getRegion returns null once existsRegion fails.
     */
    public void undefineRegion(String name) {
        if (name == null) {
            throw new NullPointerException("The parameter \"name\" is null");
        }
        this.configStore.deleteRegion(name);
    }

    public void undefineRegion() {
        this.configStore.delete();
    }

    /**
     * Returns null when the store lacks the region, when its metadata is missing (logged as an
     * error) or when building the admin throws PluginException. Otherwise it returns the cached
     * admin if its creation timestamp still matches the store, else a newly built one that
     * replaces the map entry.
     */
    public synchronized CacheRegionAdmin getRegion(final String name) {
        if (!this.configStore.existsRegion(name)) {
            return null;
        }
        CacheRegionAdmin retValue = (CacheRegionAdmin)this.regions
            .get(name);
        final ConfigurationStore.RegionMetaData regMetaData = this.configStore
            .getRegionMetaData(name);
        if (regMetaData == null) {
            CacheAdminImpl.loc.errorT("No RegionMetaData found for region {0}.",
                Args.set(name));
            return null;
        }
        // A stale entry is detected by timestamp, e.g. a cached admin built at 1000 while the
        // store now says 2000 (region redefined) is discarded and rebuilt with 2000.
        if (retValue == null || retValue.getCreationTimeStamp() != regMetaData.timeStamp) {
            try {
                retValue = new CacheRegionAdminImpl(name,
                        this.configStore, regMetaData.timeStamp);
                this.regions.put(name, retValue);
            }
            catch (PluginException ex) {
                return null;
            }
        }
        return retValue;
    }

    /**
     * With false this is a plain lookup. With true it only answers for a base region whose
     * configuration is client-dependent, taking the client from CacheService: base "orders" and
     * client "100" give "orders_100", returned if present or created through createRegion. A
     * missing or non-client-dependent base yields null. Nested calls to the synchronized getRegion
     * work because the monitor is reentrant.
     */
    public synchronized CacheRegionAdmin getRegion(final String name, final boolean clientDependent) {
        if (!clientDependent) {
            return this.getRegion(name);
        }
        final ConfigurationStore.RegionMetaData regMetaData = this.configStore
            .getRegionMetaData(name);
        if (regMetaData != null && regMetaData.regConf.isClientDependent()) {
            final String client = CacheService.getClient();
            final String clientRegionName = name + "_" + client;
            final CacheRegionAdmin retValue = this.getRegion(clientRegionName);
            if (retValue != null) {
                return retValue;
            }
            return createRegion(name, client, clientRegionName);
        }
        return null;
    }

    /**
     * Same naming and creation rule as the boolean overload, but the client is passed in
     * explicitly and both arguments are required; a missing or non-client-dependent base region
     * yields null.
     */
    public synchronized CacheRegionAdmin getRegion(final String name, final String client) {
        if (name == null) {
            throw new NullPointerException("The parameter \"name\" is null");
        }
        if (client == null) {
            throw new NullPointerException("The parameter \"client\" is null");
        }
        final ConfigurationStore.RegionMetaData regMetaData = this.configStore
            .getRegionMetaData(name);
        if (regMetaData != null && regMetaData.regConf.isClientDependent()) {
            final String clientRegionName = name + "_" + client;
            // Unlike the overload taking a boolean, this one reads only the local map and skips
            // the timestamp check, so it can return an admin built before a redefinition.
            final CacheRegionAdmin retValue = (CacheRegionAdmin)this.regions
                .get(clientRegionName);
            if (retValue != null) {
                return retValue;
            }
            return createRegion(name, client, clientRegionName);
        }
        return null;
    }

    public boolean existsRegion(String name) {
        return this.configStore.existsRegion(name);
    }

    /**
     * Each name from the store's region set is turned into an admin through getRegion as the
     * iterator advances, so entries reflect the store at the time of each step rather than at
     * creation.
     */
    public Iterator iterateRegions() {
        return new IteratorImpl(this.configStore.getRegionSet()
            .iterator(), this.configStore);
    }

    /**
     * With true, base regions of client-dependent configurations are skipped while their
     * per-client copies and all other regions are kept; false is identical to the no-argument
     * form.
     */
    public Iterator iterateRegions(boolean withoutBaseRegions) {
        if (!withoutBaseRegions) {
            return this.iterateRegions();
        }
        return new IteratorImpl(this.configStore.getRegionSet()
            .iterator(), this.configStore, true);
    }

    public boolean existsPlugin(String globalName) {
        return this.configStore.existsPlugin(globalName);
    }

    public Set getRegionSet() {
        return this.configStore.getRegionSet();
    }

    public Map getPluginMetaData() {
        return this.configStore.getPluginMetaData();
    }

    public Map getRegionMetaData() {
        return this.configStore.getRegionMetaData();
    }

    /**
     * The store reports a duplicate global name by returning false, which is turned into
     * PluginExistsException carrying code 37 and the store's application context.
     */
    public void registerPlugin(final String globalName, final Pluggable plugin, final PluginType type) throws CacheException {
        final boolean inserted = this.configStore.insertPlugin(globalName, plugin, type);
        if (!inserted) {
            throw new PluginExistsException(37, this.configStore
                .getApplicationContext(), globalName);
        }
    }

    public Map getAppNames() {
        return this.configStore.getAppNames();
    }

    public void unregisterPlugin(final String globalName) {
        this.configStore.deletePlugin(globalName);
    }

    /**
     * This getter and the three limit getters below delegate to the shared global policy, so none
     * of them depends on this instance's context or regions.
     */
    public long getCurrentCacheSize() {
        return CacheAdminImpl.globalPolicy.getCurrentCacheSize();
    }

    public long getUpperCacheLimit() {
        return CacheAdminImpl.globalPolicy.getUpperCacheLimit();
    }

    public long getCriticalCacheLimit() {
        return CacheAdminImpl.globalPolicy.getCriticalCacheLimit();
    }

    public long getStartOfEvictionCacheLimit() {
        return CacheAdminImpl.globalPolicy.getStartOfEvictionCacheLimit();
    }

    /**
     * Here name is the per-client region name and baseName the region it is derived from. Any
     * failure is logged or swallowed and reported as null, so callers never see an exception from
     * region creation.
     */
    private CacheRegionAdmin createRegion(final String baseName, final String client, final String name) {
        // Checks again before inserting because the client region may already be in the store,
        // e.g. created by a call that went through the other getRegion overload; only a miss leads
        // to insertion.
        CacheRegionAdmin regionAdmin = this.getRegion(name);
        if (regionAdmin == null) {
            try {
                // The store derives the client copy from the base region; a null result means
                // nothing was inserted, which is logged as an error.
                final ConfigurationStore.RegionMetaData regMetaData = this.configStore
                    .insertRegion(name, client, baseName);
                if (regMetaData != null) {
                    regionAdmin = new CacheRegionAdminImpl(name,
                        this.configStore, regMetaData.timeStamp);
                }
                else {
                    CacheAdminImpl.loc.errorT("The cache region \"{1}\" has not been inserted in application context \"{0}\".",
                        Args.set(this.appContextId, name));
                    return null;
                }
            }
            catch (RegionExistsException ex3) {
                regionAdmin = this.getRegion(name);
                if (regionAdmin == null) {
                    CacheAdminImpl.loc.traceThrowableT(500, "The cache region \"{1}\" does not existin application context \"{0}\".",
                        Args.set(this.appContextId, name),
                        (Throwable)ex3);
                    return null;
                }
            }
            catch (PluginException ex2) {
                return null;
            }
            catch (CacheException ex4) {
                CacheAdminImpl.loc.traceThrowableT(500, "Unexpected error during insertion of cache region \"{1}\" in application context \"{0}\".",
                    Args.set(this.appContextId, name),
                    (Throwable)ex4);
                return null;
            }
            catch (Throwable ex) {
                CacheAdminImpl.loc.traceThrowableT(500, "Unexpected error during creation of cache region \"{1}\" in application context \"{0}\".",
                    Args.set(this.appContextId, name),
                    ex);
                return null;
            }
        }
        // Stores the admin whether it was found or newly created; when getRegion found it, this
        // just re-puts the same entry.
        this.regions.put(name, regionAdmin);
        return regionAdmin;
    }

    /**
     * A ConfigException from the manager is traced only in debug mode and otherwise swallowed. It
     * leaves config null, so a manager failure and a configuration that does not exist both end in
     * ConfigNotFoundException code 39. The root node must be named cache_app_config, otherwise
     * InvalidConfigException code 29 is raised with "<root>" as the location.
     */
    private void getCacheConfiguration(
            final String appName,
            final String logicalName,
            final Map regions,
            final Map plugins) throws CacheException {
        final boolean isDebug = CacheAdminImpl.loc.beDebug();
        final ConfigManager confManager = CacheService.getConfigManager();
        Configuration config = null;
        try {
            config = confManager.retrieveConfig(appName, logicalName);
        }
        catch (ConfigException ex) {
            if (isDebug) {
                CacheAdminImpl.loc.traceThrowableT(100, "Problem occurred within the configuration management",
                    (Throwable)ex);
            }
        }
        if (config == null) {
            if (isDebug) {
                CacheAdminImpl.loc.debugT("Cache configuration \"{1}\" for application \"{0}\" cannot be found.",
                    Args.set(appName, logicalName));
            }
            throw new ConfigNotFoundException(39, appName, logicalName);
        }
        if (isDebug) {
            CacheAdminImpl.loc.debugT("Cache configuration \"{1}\" for application \"{0}\" has been found",
                Args.set(appName, logicalName));
        }
        final ConfigNode rootNode = config.getConfigNode();
        if (rootNode.getName().equals("cache_app_config")) {
            this.getCacheConfiguration(appName, logicalName, regions, plugins, rootNode);
            return;
        }
        throw new InvalidConfigException(29, appName, logicalName, "<root>", rootNode
            .getName());
    }

    /**
     * Only plugin and region children are allowed at this level; any other node name aborts with
     * code 29. Duplicate names overwrite earlier entries in the target map, so the last definition
     * wins.
     */
    private void getCacheConfiguration(
            final String appName,
            final String logicalName,
            final Map regions,
            final Map plugins,
            final ConfigNode configNode) throws CacheException {
        final ConfigNode[] nodes = configNode.getChildNodes();
        for (int i = 0; i < nodes.length; ++i) {
            if (nodes[i].getName().equals("plugin")) {
                this.getPluginConfiguration(appName, logicalName, plugins, nodes[i]);
            }
            else {
                if (!nodes[i].getName().equals("region")) {
                    throw new InvalidConfigException(29, appName, logicalName,
                        nodes[i].getName(), nodes[i]
                            .getName());
                }
                this.getRegionConfiguration(appName, logicalName, regions, nodes[i]);
            }
        }
    }

    /**
     * Requires a name attribute and a type attribute from PLUGIN_TYPES, otherwise codes 30 or 31.
     * A class child sets the class name (the last one wins, null if none). Each property under
     * init_parameters must carry both name and value. Any other child name raises code 29.
     */
    private void getPluginConfiguration(
        final String appName,
        final String logicalName,
        final Map plugins,
        final ConfigNode node) throws CacheException {
        final String name = getAttrValueWithCheck(appName,
            logicalName, node, "name");
        final int type = getAttrIndexWithCheck(appName, logicalName, node,
            "type", PLUGIN_TYPES);
        String clazz = null;
        Properties props = null;
        final ConfigNode[] childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.length; ++i) {
            if (childNodes[i].getName().equals("class")) {
                clazz = childNodes[i].getString();
            }
            else {
                if (!childNodes[i].getName().equals("init_parameters")) {
                    throw new InvalidConfigException(
                        29, appName, logicalName, node.getName(),
                        childNodes[i].getName());
                }
                final ConfigNode[] propsNodes = childNodes[i].getChildNodes();
                for (int j = 0; j < propsNodes.length; ++j) {
                    if (!propsNodes[j].getName().equals("property")) {
                        throw new InvalidConfigException(
                            29, appName, logicalName,
                            childNodes[i].getName(), propsNodes[j]
                                .getName());
                    }
                    final String key = getAttrValueWithCheck(
                        appName, logicalName, propsNodes[j], "name");
                    final String value = getAttrValueWithCheck(
                        appName, logicalName, propsNodes[j], "value");
                    // Created lazily, so a plugin without any property entries is stored with null
                    // props rather than an empty Properties object.
                    if (props == null) {
                        props = new Properties();
                    }
                    props.put(key, value);
                }
            }
        }
        PluginType pluginType = null;
        // type is always 0, 1 or 2 here, because getAttrIndexWithCheck throws for anything outside
        // PLUGIN_TYPES, so pluginType is never left null.
        switch (type) {
            case 0: {
                pluginType = PluginType.STORAGE_PLUGIN;
                break;
            }
            case 1: {
                pluginType = PluginType.EVICTION_PLUGIN;
                break;
            }
            case 2: {
                pluginType = PluginType.CACHE_READER_PLUGIN;
                break;
            }
        }
        final ConfigurationStore.PluginMetaData configData = new ConfigurationStore.PluginMetaData();
        configData.className = clazz;
        configData.props = props;
        configData.type = pluginType;
        configData.appName = appName;
        configData.confName = logicalName;
        plugins.put(name, configData);
    }

    /**
     * The name attribute is required. Repeated region_config or element_config children are
     * applied in order to the same configuration objects, so later values override earlier ones
     * field by field. Any other child name raises code 29.
     */
    private void getRegionConfiguration(
        final String appName,
        final String logicalName,
        final Map regions,
        final ConfigNode node) throws CacheException {
        final String name = getAttrValueWithCheck(appName,
            logicalName, node, "name");
        final RegionConfiguration regConf = new RegionConfigurationImpl();
        final ElementConfiguration elmConf = new ElementConfigurationImpl();
        final ConfigNode[] childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.length; ++i) {
            if (childNodes[i].getName().equals("region_config")) {
                getRegionConfiguration(appName, logicalName, regConf, childNodes[i]);
            }
            else {
                if (!childNodes[i].getName().equals("element_config")) {
                    throw new InvalidConfigException(
                        29, appName, logicalName, node.getName(),
                        childNodes[i].getName());
                }
                getElementConfiguration(appName, logicalName, elmConf, childNodes[i]);
            }
        }
        final ConfigurationStore.RegionMetaData configData = new ConfigurationStore.RegionMetaData();
        configData.regConf = regConf;
        configData.elmConf = elmConf;
        configData.appName = appName;
        configData.confName = logicalName;
        configData.extName = name;
        configData.client = null;
        regions.put(name, configData);
    }

    /**
     * Unknown child names at this level are silently skipped, unlike the plugin and region levels,
     * which reject them.
     */
    private static void getRegionConfiguration(
        final String appName,
        final String logicalName,
        final RegionConfiguration regConf,
        final ConfigNode node) throws CacheException {
        final ConfigNode[] childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.length; ++i) {
            if (childNodes[i].getName().equals("invalidation_scope")) {
                final RegionScope scope = getElmRegionScope(appName,
                    logicalName, childNodes[i]);
                regConf.setInvalidationScope(scope);
            }
            else if (childNodes[i].getName().equals("eviction_policy_name")) {
                final String evictionPolicy = getElmValueWithCheck(appName,
                    logicalName, childNodes[i]);
                regConf.setEvictionPolicyName(evictionPolicy);
            }
            else if (childNodes[i].getName().equals("storage_plugin_name")) {
                final String storagePlugin = getElmValueWithCheck(appName,
                    logicalName, childNodes[i]);
                regConf.setStoragePluginName(storagePlugin);
            }
            else if (childNodes[i].getName().equals("cache_reader_name")) {
                final String cacheReader = getElmValueWithCheck(appName,
                    logicalName, childNodes[i]);
                regConf.setCacheReaderName(cacheReader);
            }
            else if (childNodes[i].getName().equals("priority")) {
                final String priorityStr = getElmValueWithCheck(appName,
                    logicalName, childNodes[i]);
                final RegionPriority priority = getRegionPriority(priorityStr);
                regConf.setRegionPriority(priority);
            }
            else if (childNodes[i].getName().equals("synchronous")) {
                final boolean synchronous = getElmBooleanValueWithCheck(appName,
                    logicalName, childNodes[i]);
                regConf.setSynchronous(synchronous);
            }
            else if (childNodes[i].getName().equals("store_reader_miss")) {
                final boolean storeReaderMiss = getElmBooleanValueWithCheck(
                    appName, logicalName, childNodes[i]);
                regConf.setStoreReaderMiss(storeReaderMiss);
            }
            else if (childNodes[i].getName().equals("client_dependent")) {
                final boolean clientDependent = getElmBooleanValueWithCheck(
                    appName, logicalName, childNodes[i]);
                regConf.setClientDependent(clientDependent);
            }
            else {
                // A quota node needs a type attribute from QUOTA_TYPES, and its children must be
                // start_of_eviction, critical or upper, otherwise code 29.
                if (!childNodes[i].getName().equals("quota")) {
                    continue;
                }
                // Sized for the three possible quota levels; a new map is built for each quota
                // node, so a second quota node of the same type replaces the first one's limits
                // completely.
                final Map quota = new HashMap(3);
                final int typeIndex = getAttrIndexWithCheck(appName,
                    logicalName, childNodes[i], "type", QUOTA_TYPES);
                if (typeIndex == 0) {
                    final ConfigNode[] quotaNodes = childNodes[i].getChildNodes();
                    for (int j = 0; j < quotaNodes.length; ++j) {
                        final String valueStr = getElmValueWithCheck(
                            appName, logicalName, quotaNodes[j]);
                        // A non-numeric limit raises NumberFormatException unchanged rather than
                        // an InvalidConfigException.
                        final long value = Long.parseLong(valueStr);
                        final String quotaLevel = quotaNodes[j].getName();
                        if (quotaLevel.equals("start_of_eviction")) {
                            quota.put(QuotaLevel.START_OF_EVICTION_LIMIT, new Long(value));
                        }
                        else if (quotaLevel.equals("critical")) {
                            quota.put(QuotaLevel.CRITICAL_LIMIT, new Long(value));
                        }
                        else {
                            if (!quotaLevel.equals("upper")) {
                                throw new InvalidConfigException(
                                    29, appName, logicalName,
                                    childNodes[i].getName(), quotaLevel);
                            }
                            quota.put(QuotaLevel.UPPER_LIMIT, new Long(value));
                        }
                    }
                    regConf.setSizeQuota(quota);
                }
                else {
                    final ConfigNode[] quotaNodes = childNodes[i].getChildNodes();
                    for (int j = 0; j < quotaNodes.length; ++j) {
                        final String valueStr = getElmValueWithCheck(
                            appName, logicalName, quotaNodes[j]);
                        // Count limits are parsed as int, so a value beyond the int range raises
                        // NumberFormatException here, whereas the same text would be accepted as a
                        // size limit.
                        final int value = Integer.parseInt(valueStr);
                        final String quotaLevel = quotaNodes[j].getName();
                        if (quotaLevel.equals("start_of_eviction")) {
                            quota.put(QuotaLevel.START_OF_EVICTION_LIMIT, new Integer(value));
                        }
                        else if (quotaLevel.equals("critical")) {
                            quota.put(QuotaLevel.CRITICAL_LIMIT, new Integer(value));
                        }
                        else {
                            if (!quotaLevel.equals("upper")) {
                                throw new InvalidConfigException(
                                    29, appName, logicalName,
                                    childNodes[i].getName(), quotaLevel);
                            }
                            quota.put(QuotaLevel.UPPER_LIMIT, new Integer(value));
                        }
                    }
                    regConf.setCountQuota(quota);
                }
            }
        }
    }

    /**
     * Handles time_to_live, abs_eviction_time and eviction_period; other child names are ignored.
     */
    private static void getElementConfiguration(
        final String appName,
        final String logicalName,
        final ElementConfiguration elmConf,
        final ConfigNode node) throws CacheException {
        final ConfigNode[] childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.length; ++i) {
            // The value is parsed as a long, and anything non-numeric is reported as code 36 with
            // the offending text.
            if (childNodes[i].getName().equals("time_to_live")) {
                final String valueStr = getElmValueWithCheck(appName,
                    logicalName, childNodes[i]);
                long value = -1L;
                try {
                    value = Long.parseLong(valueStr);
                }
                catch (NumberFormatException ex) {
                    throw new InvalidConfigException(
                        36, appName, logicalName, childNodes[i]
                            .getName(), valueStr);
                }
                elmConf.setTimeToLive(value);
            }
            else if (childNodes[i].getName().equals("abs_eviction_time")) {
                final String valueStr = getElmValueWithCheck(appName,
                    logicalName, childNodes[i]);
                long absEvictionTime = -1L;
                // "none" stores -1 here, and the shared call below stores -1 again because
                // absEvictionTime was never changed, so "none" and the initial value agree.
                if (valueStr.equals("none")) {
                    elmConf.setAbsEvictionTime(-1L);
                }
                else {
                    // A full date-time parses directly; a bare time such as "18:30:00" fails, is
                    // prefixed with getCurrentDate's year/month/day, and is parsed again. Only
                    // when both attempts fail is code 36 raised.
                    try {
                        absEvictionTime = CacheAdminImpl.ABS_TIME_FORMAT.parse(valueStr)
                            .getTime();
                    }
                    catch (ParseException e) {
                        // a time of day without date refers to the current day
                        String currentDate = getCurrentDate();
                        currentDate = currentDate + " " + valueStr;
                        try {
                            absEvictionTime = CacheAdminImpl.ABS_TIME_FORMAT.parse(currentDate)
                                .getTime();
                        }
                        catch (ParseException ex2) {
                            throw new InvalidConfigException(
                                36, appName, logicalName, childNodes[i]
                                    .getName(), valueStr);
                        }
                    }
                }
                elmConf.setAbsEvictionTime(absEvictionTime);
            }
            else {
                if (!childNodes[i].getName().equals("eviction_period")) {
                    continue;
                }
                // Read without the empty-value check, so a missing value, like "none", leaves the
                // period null.
                final String valueStr = childNodes[i].getString();
                EvictionPeriod evictionPeriod = null;
                if (valueStr != null && !valueStr.equals("none")) {
                    if (valueStr.equals("hourly")) {
                        evictionPeriod = EvictionPeriod.HOURLY;
                    }
                    else if (valueStr.equals("daily")) {
                        evictionPeriod = EvictionPeriod.DAILY;
                    }
                    else if (valueStr.equals("weekly")) {
                        evictionPeriod = EvictionPeriod.WEEKLY;
                    }
                    else {
                        try {
                            final Object[] values = CacheAdminImpl.PERIOD_FORMAT
                                .parse(valueStr);
                            // Each parsed Long is narrowed to int, so a component above the int
                            // range wraps instead of failing, e.g. "2:15:0" becomes
                            // EvictionPeriod(2, 15, 0).
                            evictionPeriod = new EvictionPeriod(
                                (int)(long)(Long)values[0],
                                (int)(long)(Long)values[1],
                                (int)(long)(Long)values[2]);
                        }
                        catch (ParseException e2) {
                            throw new InvalidConfigException(
                                36, appName, logicalName, childNodes[i]
                                    .getName(), valueStr);
                        }
                    }
                }
                elmConf.setEvictionPeriod(evictionPeriod);
            }
        }
    }

    /**
     * Rejects a missing or empty text value with code 36; every required element value passes
     * through here.
     */
    private static String getElmValueWithCheck(
        final String appName,
        final String logicalName,
        final ConfigNode node) throws CacheException {
        final String value = node.getString();
        if (value == null || value.equals("")) {
            throw new InvalidConfigException(36, appName,
                logicalName, node.getName(), value);
        }
        return value;
    }

    /**
     * After the empty check, only "true" in any letter case gives true; any other text, such as
     * "yes" or "1", silently gives false.
     */
    private static boolean getElmBooleanValueWithCheck(
        final String appName,
        final String logicalName,
        final ConfigNode node) throws CacheException {
        final String value = node.getString();
        if (value == null || value.equals("")) {
            throw new InvalidConfigException(36, appName,
                logicalName, node.getName(), value);
        }
        return Boolean.valueOf(value);
    }

    /**
     * Reports a missing attribute with code 30, naming both the node and the attribute.
     */
    private static String getAttrValueWithCheck(
        final String appName,
        final String logicalName,
        final ConfigNode node,
        final String attrName) throws CacheException {
        final String attr = node.getProperty(attrName);
        if (attr == null) {
            throw new InvalidConfigException(30, appName,
                logicalName, node.getName(), attrName);
        }
        return attr;
    }

    /**
     * The match is exact and case-sensitive and returns the position, e.g. type="eviction" against
     * PLUGIN_TYPES gives 1, while "Eviction" raises code 31.
     */
    private static int getAttrIndexWithCheck(
        final String appName,
        final String logicalName,
        final ConfigNode node,
        final String attrName,
        final String[] values) throws CacheException {
        final String attr = getAttrValueWithCheck(appName, logicalName,
            node, attrName);
        for (int i = 0; i < values.length; ++i) {
            if (attr.equals(values[i])) {
                return i;
            }
        }
        throw new InvalidConfigException(31, appName, logicalName,
            attrName, attr);
    }

    /**
     * Unlike getElmValueWithCheck, a missing value is accepted and treated as "none"; only
     * unrecognised text raises code 36.
     */
    private static RegionScope getElmRegionScope(
        final String appName,
        final String logicalName,
        final ConfigNode node) throws CacheException {
        final String scope = node.getString();
        if (scope == null || scope.equals("none")) {
            return RegionScope.SCOPE_NONE;
        }
        if (scope.equals("local")) {
            return RegionScope.SCOPE_LOCAL;
        }
        if (scope.equals("instance")) {
            return RegionScope.SCOPE_INSTANCE;
        }
        if (scope.equals("cluster")) {
            return RegionScope.SCOPE_CLUSTER;
        }
        throw new InvalidConfigException(36, appName, logicalName,
            node.getName(), scope);
    }

    /**
     * priorityStr is never null here because the caller obtains it through getElmValueWithCheck.
     */
    private static final RegionPriority getRegionPriority(final String priorityStr) {
        String s = priorityStr.toUpperCase();
        if (s.equals("HIGHEST")) {
            return RegionPriority.HIGHEST;
        }
        if (s.equals("HIGH")) {
            return RegionPriority.HIGH;
        }
        if (s.equals("MEDIUM")) {
            return RegionPriority.MEDIUM;
        }
        if (s.equals("LOW")) {
            return RegionPriority.LOW;
        }
        return RegionPriority.LOWEST;
    }

    /**
     * Calendar field 1 is YEAR, 2 is the zero-based MONTH (hence the +1) and 5 is DAY_OF_MONTH;
     * parts are not zero-padded, e.g. month 3 day 7 ends in "/3/7", which ABS_TIME_FORMAT still
     * parses.
     */
    private static final String getCurrentDate() {
        final Calendar cal = Calendar.getInstance();
        final int year = cal.get(1);
        final int month = cal.get(2) + 1;
        final int day = cal.get(5);
        return year + "/" + month + "/" + day;
    }

    /**
     * Keeps one element fetched ahead in next. Each element is an admin obtained through the
     * enclosing getRegion, so creating or advancing the iterator may build and cache admins.
     * Removal is not supported.
     */
    private class IteratorImpl implements Iterator
    {
        final Iterator mTarget;
        final ConfigurationStore configStore;
        final boolean withoutBaseRegions;
        Object next;
        
        IteratorImpl(final Iterator target, final ConfigurationStore configStore) {
            this(target, configStore, false);
        }
        
        IteratorImpl(final Iterator target, final ConfigurationStore configStore, final boolean withoutBaseRegions) {
            this.mTarget = target;
            this.configStore = configStore;
            this.withoutBaseRegions = withoutBaseRegions;
            // Prefetching here means the first getRegion call happens when the iterator is
            // created, not on the first call to next.
            this.next = this.getNext();
        }
        
        @Override
        public boolean hasNext() {
            // A null from getNext is the only end marker.
            return this.next != null;
        }
        
        @Override
        public Object next() {
            if (!this.hasNext()) {
                throw new NoSuchElementException();
            }
            final Object retValue = this.next;
            this.next = this.getNext();
            return retValue;
        }
        
        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
        
        /**
         * Returns the next admin, or null when the underlying names run out. In the filtered mode
         * it skips names whose metadata has vanished from the store and client-dependent base
         * regions, which are the entries with no client set.
         */
        Object getNext() {
            while (this.mTarget.hasNext()) {
                final String regionName = (String)this.mTarget.next();
                if (!this.withoutBaseRegions) {
                    return CacheAdminImpl.this.getRegion(regionName);
                }
                final ConfigurationStore.RegionMetaData regMetaData = this.configStore.getRegionMetaData(regionName);
                if (regMetaData != null) {
                    final RegionConfiguration regConf = regMetaData.regConf;
                    // skip client-dependent base regions
                    if (regConf.isClientDependent() && regMetaData.client == null) {
                        continue;
                    }
                    return CacheAdminImpl.this.getRegion(regionName);
                }
            }
            return null;
        }
    }
}
