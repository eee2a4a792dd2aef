/*
 * Answers an RFC call by writing the cache configuration of each enumerated application into the
 * export table as a flat list of rows that form a tree through node and parent ids. A running node
 * counter is passed through the helper methods: each one takes the next free id, writes its rows
 * and returns the id after the last one it used, and each row stores its parent id and an 'X' or
 * blank child flag. init must succeed first, because it aborts registration when the context has
 * no JCo repository. handleRequest checks the run privilege, clears the table and rebuilds it from
 * scratch on every call. Region names are first grouped into a nested sorted map by splitting them
 * on '/', and that map is then written depth first.
 */
package com.sap.vmc.cache.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.application.admin.Activation;
import com.sap.vmc.application.admin.AppManager;
import com.sap.vmc.application.admin.AppManagerFactory;
import com.sap.vmc.cache.admin.CacheAdmin;
import com.sap.vmc.cache.admin.CacheAdminFactory;
import com.sap.vmc.cache.admin.PluginType;
import com.sap.vmc.cache.core.ElementConfigurationInfo;
import com.sap.vmc.cache.core.QuotaLevel;
import com.sap.vmc.cache.core.RegionConfigurationInfo;
import com.sap.vmc.cache.impl.config.ConfigurationStore;
import com.sap.vmc.logging.Location;
import com.sap.vmc.util.rfc.AdminABAPSecurity;
import com.sap.vmc.util.rfc.Formatter;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * This class implements the RFC Handler for returning the detailed region
 * configuration data of the cache.
 * <p>
 * The result is written as a tree into the export table CACHE_REG_CONF_TAB.
 */
public class DetailRegionConfiguration implements Handler, TextElements {

    /** the java trace and logging location of this class */
    private final static Location location = Location
            .getLocation(DetailRegionConfiguration.class);

    /** message for missing JCo repository */
    private final static String MISSING_JCO_REPOSITORY = "JCo Repository is not available "
            + "in the rfc handler for the cache configuration.";

    /**
     * repository for access to abap metadata
     */
    private JCoRepository repository = null;

    /** name of output table for region information */
    private final static String CACHE_REGION_CONF_TAB = "CACHE_REG_CONF_TAB";

    /**
     * Shared by all calls; fillRegionConfigTable asks it for the CacheAdmin of each activation id.
     */
    private static final CacheAdminFactory adminFactory = CacheAdminFactory
            .createFactory();

    /**
     * Called when the handler is registered.
     */
    public void init(HandlerContext context) throws HandlerAbortException {
        this.repository = context.getRepository();
        // A missing repository stops registration with HandlerAbortException instead of letting
        // the handler start without one.
        if (repository == null) {
            throw new HandlerAbortException(MISSING_JCO_REPOSITORY);
        }
        if (location.beDebug()) {
            location.debugT("The rfc handler for the detailed region configuration "
                    + "data has been successfully initialized.");
        }
    }

    /**
     * Called for each RFC-Function call.
     */
    public void handleRequest(Call functionCall) throws AbapException,
            HandlerAbortException {
        boolean beDebug = location.beDebug();
        if (beDebug) {
            location.debugT("Handle request for returning the detailed region "
                    + "configuration");
        }
        // Without the run privilege the call returns normally and the export table is left
        // untouched, so the caller gets no rows and no exception.
        if (!AdminABAPSecurity.hasRunPrivilege(this.getClass().getName())) {
            return;
        }

        JCoParameterList exports = functionCall.getCallDescription()
                .getExportParameterList();
        // The table is looked up by name in the export parameters, so the RFC function's interface
        // must declare CACHE_REG_CONF_TAB.
        JCoTable regConfTable = exports.getTable(CACHE_REGION_CONF_TAB);
        // clear the output table
        regConfTable.clear();
        // fill output table CACHE_REG_CONF_TAB
        fillRegionConfigTable(regConfTable);
        if (beDebug) {
            location.debugT("The request for returning the detailed region configuration "
                    + "has been successfully handled.");
        }
    }

    /**
     * Called when the handler is destroyed.
     */
    public void destroy() {
        if (location.beDebug()) {
            location.debugT("The rfc handler for the detailed region "
                    + "configuration data has been successfully destroyed.");
        }
    }

    /**
     * set up the output region configuration table
     */
    private void fillRegionConfigTable(JCoTable regConfTable) {
        // The root row takes id 0 with parent -1, so every id after it is positive and the first
        // application row gets id 1.
        int node = 0;
        int parent = -1;

        // append the root for the cache configuration
        appendRow(regConfTable, String.valueOf(node), String.valueOf(-1),
                "024", " ", " ", 'X');
        parent = node;
        node++;

        AppManager appManager = AppManagerFactory.getInstance();
        // Activations are written in the order this enumeration returns them, and each one adds a
        // subtree under the root.
        Enumeration e = appManager.enumActivations(true);
        Activation activation = null;
        while (e.hasMoreElements()) {
            activation = (Activation) e.nextElement();
            String actId = activation.getId();
            String actDescr = activation.getName();

            // append the application below the root
            appendRow(regConfTable, String.valueOf(node),
                    String.valueOf(0), " ", actId, actDescr, 'X');
            // Application rows pass the literal parent "0", not the parent variable, so each
            // application hangs under the root even though parent was set to the previous
            // application. From here parent is the application's id and is used for its plugin
            // groups and its region group.
            parent = node;
            node++;

            // create the plugins
            CacheAdmin cacheAdmin = adminFactory.get(actId);
            // Plugins are split by type into three TreeMaps, so within each group they appear
            // sorted by their global name.
            Map plugins = cacheAdmin.getPluginMetaData();
            SortedMap storagePlugin = new TreeMap();
            SortedMap evictionPolicy = new TreeMap();
            SortedMap cacheReader = new TreeMap();
            separatePlugins(plugins, storagePlugin, evictionPolicy, cacheReader);

            // append the plugins
            node = appendPluginRows(regConfTable, node, parent, storagePlugin,
                    "017");
            // Each call returns the next free id. A group with no plugins writes no rows at all,
            // not even its header.
            node = appendPluginRows(regConfTable, node, parent, evictionPolicy,
                    "018");
            node = appendPluginRows(regConfTable, node, parent, cacheReader,
                    "030");

            // append the region information
            Map regionMetaData = cacheAdmin.getRegionMetaData();
            SortedMap regionInfo = new TreeMap();
            // Builds the nested region tree before anything is written, so sub regions end up
            // under their parent names no matter what order the metadata map yields them in.
            createRegionInfo(regionInfo, regionMetaData);

            // The region group header takes the current id, and the increment that follows makes
            // node - 1 that header's id. For example, with node at 12 the header gets 12, node
            // becomes 13, and the top-level regions are written from 13 with parent 12.
            appendRow(regConfTable, String.valueOf(node),
                    String.valueOf(parent), "025", " ",
                    " ", 'X');
            node++;
            node = appendRegionRows(regConfTable, node, node - 1, regionInfo);
        }
    }

    /**
     * Writes one header row for a plugin group under the application, then a name row per plugin,
     * each followed by that plugin's detail rows. It returns node unchanged for a null or empty
     * map.
     */
    private int appendPluginRows(JCoTable cacheInfoTable, int node,
            int parent, Map pluginMetaData, String header) {

        if (pluginMetaData == null || pluginMetaData.isEmpty()) {
            return node;
        }

        appendRow(cacheInfoTable, String.valueOf(node), String
                .valueOf(parent), header, " ", " ", 'X');
        parent = node;
        node++;

        ConfigurationStore.PluginMetaData metaData;
        String pluginName;
        Iterator it = pluginMetaData.entrySet().iterator();
        Map.Entry entry;
        while (it.hasNext()) {
            entry = (Map.Entry) it.next();

            pluginName = (String) entry.getKey();
            metaData = (ConfigurationStore.PluginMetaData) entry.getValue();
            appendRow(cacheInfoTable, String.valueOf(node), String
                    .valueOf(parent), " ", pluginName, " ", 'X');
            node++;

            // node - 1 is the id of the plugin name row just written, so the detail rows hang
            // under it.
            node = appendPluginRows(cacheInfoTable, node, node - 1, metaData);
        }

        return node;
    }

    /**
     * Writes a plugin's class name, its properties under a sub header, and its app and conf names
     * when present, all under the given plugin row. For example, with plugin row 5 and node 6: the
     * class name row is 6, the property header 7, two properties 8 and 9, app name 10, conf name
     * 11, and it returns 12.
     */
    private int appendPluginRows(JCoTable cacheInfoTable, int node,
            int parent, ConfigurationStore.PluginMetaData metaData) {

        appendRow(cacheInfoTable, String.valueOf(node), String
                .valueOf(parent), "043", " ", metaData.className,
                ' ');
        node++;

        // The key column stays blank for properties, so the property name goes in the description
        // column and its value in the value column.
        final String propKey = " ";
        if (metaData.props != null && !metaData.props.isEmpty()) {
            appendRow(cacheInfoTable, String.valueOf(node), String
                    .valueOf(parent), "046", " ", " ", 'X');
            node++;
            // Property rows point at the sub header just written, not at the plugin row.
            int propParent = node - 1;

            Iterator it = metaData.props.entrySet().iterator();
            Map.Entry propElm;
            while (it.hasNext()) {
                propElm = (Map.Entry) it.next();

                appendRow(cacheInfoTable, String.valueOf(node), String
                        .valueOf(propParent), propKey, (String) propElm
                        .getKey(), (String) propElm.getValue(), ' ');
                node++;
            }

        }

        // The app and conf name rows are optional and hang directly under the plugin row, after
        // any properties.
        if (metaData.appName != null) {

            appendRow(cacheInfoTable, String.valueOf(node), String
                    .valueOf(parent), "044", " ", metaData.appName,
                    ' ');
            node++;
        }

        if (metaData.confName != null) {
            appendRow(cacheInfoTable, String.valueOf(node), String
                    .valueOf(parent), "045", " ", metaData.confName,
                    ' ');
            node++;
        }

        return node;
    }

    /**
     * Fills regionInfo with one RegionInformation per '/'-separated name level, so "a/b/c" becomes
     * a → b → c. Only the last level gets the configuration; missing ancestors are created as
     * placeholders with null regConf and elmConf. StringTokenizer drops empty tokens, so a leading
     * or doubled '/' adds no empty-named level, and a name made only of slashes adds nothing.
     */
    private void createRegionInfo(SortedMap regionInfo, Map regionMetaData) {
        ConfigurationStore.RegionMetaData regMetaData;
        RegionInformation regInfo;
        SortedMap current;
        Iterator itRegions = regionMetaData.entrySet().iterator();
        RegionInformation regSubInfo;
        StringTokenizer tokens;
        Map.Entry entry;
        String intRegionName;
        String subRegion;
        while (itRegions.hasNext()) {
            entry = (Map.Entry) itRegions.next();
            intRegionName = (String) entry.getKey();
            regMetaData = (ConfigurationStore.RegionMetaData) entry.getValue();
            // Entries whose client field is set are skipped; only entries with a null client reach
            // the tree.
            if (regMetaData.client != null) {
                continue;
            }
            regInfo = new RegionInformation();
            regInfo.elmConf = regMetaData.elmConf;
            regInfo.regConf = regMetaData.regConf;
            // split the region name into its sub regions and build the tree
            tokens = new StringTokenizer(intRegionName, "/");
            current = regionInfo;
            while (tokens.hasMoreElements()) {
                subRegion = tokens.nextToken();

                regSubInfo = (RegionInformation) current.get(subRegion);

                if (tokens.hasMoreElements()) {
                    // A placeholder is created only once, so later names that share the same
                    // prefix reuse it and gather their children under it.
                    if (regSubInfo == null) {
                        regSubInfo = new RegionInformation();

                        current.put(subRegion, regSubInfo);
                    }
                    current = regSubInfo.children;
                } else {
                    if (regSubInfo == null) {
                        regSubInfo = regInfo;
                    } else {
                        regSubInfo.regConf = regInfo.regConf;
                        regSubInfo.elmConf = regInfo.elmConf;
                    }

                    // This put is a no-op for an existing node, because the same object is stored
                    // again under the same key.
                    current.put(subRegion, regSubInfo);
                }
            }
        }
    }

    /**
     * Writes regions depth first. Each region row is followed by its region configuration, then
     * its element configuration, then its child regions, and all of these use the region's own id
     * as parent. Siblings appear in TreeMap key order.
     */
    private int appendRegionRows(JCoTable cacheInfoTable, int node,
            int parent, Map regionInfo) {

        RegionInformation regInfo;
        final String regionKey = " ";
        Iterator it = regionInfo.entrySet().iterator();
        int regionNode;
        Map.Entry entry;
        while (it.hasNext()) {
            entry = (Map.Entry) it.next();
            regInfo = (RegionInformation) entry.getValue();

            appendRow(cacheInfoTable, String.valueOf(node), String
                    .valueOf(parent), regionKey, (String) entry.getKey(),
                    " ", 'X');

            // The region's id is saved before node advances, because the configuration and child
            // rows written afterwards need it as their parent.
            regionNode = node;
            node++;

            node = appendRegionConfigurationRows(cacheInfoTable, node,
                    regionNode, regInfo.regConf);
            node = appendElementConfigurationRows(cacheInfoTable, node,
                    regionNode, regInfo.elmConf);

            // Recurses only when sub regions exist. The region row is still flagged 'X', since it
            // always has at least one kind of child or configuration to expand.
            if (!regInfo.children.isEmpty()) {
                node = appendRegionRows(cacheInfoTable, node, regionNode,
                        regInfo.children);
            }
        }

        return node;
    }

    /**
     * When regInfo is not null this writes a header plus thirteen value rows, so it returns node +
     * 14; for example, 20 becomes 34. When regInfo is null, as for placeholder levels, it writes
     * nothing and returns node unchanged.
     */
    private int appendRegionConfigurationRows(JCoTable cacheInfoTable,
            int node, int parent, RegionConfigurationInfo regInfo) {

        if (regInfo != null) {

            appendRow(cacheInfoTable, String.valueOf(node), String
                    .valueOf(parent), "028", " ", " ",
                    'X');

            int regConfParent = node;
            node++;

            appendRow(cacheInfoTable, String.valueOf(node), String
                    .valueOf(regConfParent), "017", " ",
                    regInfo.getStoragePluginName(), ' ');
            node++;

            appendRow(cacheInfoTable, String.valueOf(node), String
                    .valueOf(regConfParent), "018", " ",
                    regInfo.getEvictionPolicyName(), ' ');
            node++;

            String cacheReaderName = regInfo.getCacheReaderName();
            // A region without a cache reader shows the text "none", not an empty value.
            if (cacheReaderName == null) {
                cacheReaderName = "none";
            }
            appendRow(cacheInfoTable, String.valueOf(node), String
                    .valueOf(regConfParent), "030", " ",
                    cacheReaderName, ' ');
            node++;

            appendRow(cacheInfoTable, String.valueOf(node), String
                    .valueOf(regConfParent), "027", " ",
                    String.valueOf(regInfo.isClientDependent()), ' ');
            node++;

            appendRow(cacheInfoTable, String.valueOf(node), String
                    .valueOf(regConfParent), "042", " ",
                    String.valueOf(regInfo.isStoreReaderMiss()), ' ');
            node++;

            // A null scope or priority is written as the literal text "null", so the row count
            // stays fixed.
            appendRow(cacheInfoTable, String.valueOf(node), String
                    .valueOf(regConfParent), "033", " ",
                    regInfo.getRegionScope() == null ? "null"
                            : regInfo.getRegionScope().toString(), ' ');
            node++;

            appendRow(cacheInfoTable, String.valueOf(node), String
                    .valueOf(regConfParent), "047", " ",
                    regInfo.getRegionPriority() == null ? "null"
                            : regInfo.getRegionPriority().toString(), ' ');
            node++;

            // Size quotas pass through formatMem, while the count quotas below use format; each
            // quota level gets its own row.
            appendRow(cacheInfoTable, String.valueOf(node), String
                    .valueOf(regConfParent),
                    "048", " ", Formatter
                            .formatMem(regInfo.getSizeQuotaLong(QuotaLevel.UPPER_LIMIT)),
                    ' ');
            node++;

            appendRow(cacheInfoTable, String.valueOf(node), String
                    .valueOf(regConfParent),
                    "049", " ", Formatter
                    		.formatMem(regInfo.getSizeQuotaLong(QuotaLevel.CRITICAL_LIMIT)),
                    ' ');
            node++;

            appendRow(cacheInfoTable, String.valueOf(node), String
                    .valueOf(regConfParent),
                    "050", " ", Formatter
                            .formatMem(regInfo.getSizeQuotaLong(QuotaLevel.START_OF_EVICTION_LIMIT)),
                    ' ');
            node++;

            appendRow(cacheInfoTable, String.valueOf(node), String
                    .valueOf(regConfParent),
                    "051", " ", Formatter
                            .format(regInfo.getCountQuota(QuotaLevel.UPPER_LIMIT)),
                    ' ');
            node++;

            appendRow(cacheInfoTable, String.valueOf(node), String
                    .valueOf(regConfParent),
                    "052", " ", Formatter
                            .format(regInfo.getCountQuota(QuotaLevel.CRITICAL_LIMIT)),
                    ' ');
            node++;

            appendRow(cacheInfoTable, String.valueOf(node), String
                    .valueOf(regConfParent),
                    "053", " ", Formatter
                      .format(regInfo.getCountQuota(QuotaLevel.START_OF_EVICTION_LIMIT)),
                    ' ');
            node++;

        }

        return node;
    }

    /**
     * When elmInfo is not null this writes a header and three value rows and returns node + 4;
     * otherwise it returns node unchanged.
     */
    private int appendElementConfigurationRows(JCoTable cacheInfoTable,
            int node, int parent, ElementConfigurationInfo elmInfo) {

        if (elmInfo != null) {

            appendRow(cacheInfoTable, String.valueOf(node), String
                    .valueOf(parent), "029", " ", " ",
                    'X');

            int elmConfParent = node;
            node++;

            // -1 marks an unset time to live and is shown as "none"; any other value is formatted
            // as a duration in milliseconds.
            String ttlValue = elmInfo.getTimeToLive() == -1 ? "none"
                    : Formatter.formatTimeMs(elmInfo.getTimeToLive());
            appendRow(cacheInfoTable, String.valueOf(node), String
                    .valueOf(elmConfParent), "034", " ",
                    ttlValue, ' ');
            node++;

            // The absolute eviction time also uses -1 for unset, but it is formatted as a
            // timestamp rather than a duration.
            String absEvictionTimeValue = elmInfo.getAbsEvictionTime() == -1 ? "none"
                    : Formatter.formatTS(elmInfo
                            .getAbsEvictionTime());
            appendRow(cacheInfoTable, String.valueOf(node), String
                    .valueOf(elmConfParent), "036", " ",
                    absEvictionTimeValue, ' ');
            node++;

            // A null eviction period is shown as "none"; otherwise its milliseconds are formatted
            // like the time to live.
            String evictionPeriodValue = elmInfo.getEvictionPeriod() == null ? "none"
                    : Formatter.formatTimeMs(elmInfo
                            .getEvictionPeriod().getMilliSeconds());
            appendRow(cacheInfoTable, String.valueOf(node), String
                    .valueOf(elmConfParent), "035", " ",
                    evictionPeriodValue, ' ');
            node++;
        }

        return node;
    }

    private void appendRow(JCoTable cacheConfigTable, String node,
            String parent, String key, String key_descr, String value,
            char hasChild) {
        // Columns are set by position, so the export table structure must list node, parent, key,
        // description, value and child flag in exactly this order.
        cacheConfigTable.appendRow();
        cacheConfigTable.setValue(0, node);
        cacheConfigTable.setValue(1, parent);
        cacheConfigTable.setValue(2, key);
        cacheConfigTable.setValue(3, key_descr);
        cacheConfigTable.setValue(4, value);
        cacheConfigTable.setValue(5, hasChild);
    }

    /**
     * Sorts plugins into the three maps by their type, keyed by global name. Plugins of any other
     * type go into no map and so never reach the output table.
     */
    private void separatePlugins(Map plugins, SortedMap storagePlugin,
            SortedMap evictionPolicy, SortedMap cacheReader) {
        Map.Entry entry;
        String globalName;
        ConfigurationStore.PluginMetaData metaData;
        Iterator it = plugins.entrySet().iterator();
        while (it.hasNext()) {
            entry = (Map.Entry) it.next();

            globalName = (String) entry.getKey();
            metaData = (ConfigurationStore.PluginMetaData) entry.getValue();

            if (metaData.type.equals(PluginType.STORAGE_PLUGIN)) {
                storagePlugin.put(globalName, metaData);
            } else if (metaData.type.equals(PluginType.EVICTION_PLUGIN)) {
                evictionPolicy.put(globalName, metaData);
            } else if (metaData.type.equals(PluginType.CACHE_READER_PLUGIN)) {
                cacheReader.put(globalName, metaData);
            }
        }
    }

    /**
     * One level of the region name tree. The children map is sorted by sub region name, and a null
     * regConf or elmConf makes the matching append method skip that section.
     */
    static class RegionInformation {
        SortedMap children = new TreeMap();

        RegionConfigurationInfo regConf = null;

        ElementConfigurationInfo elmConf = null;
    }
}
