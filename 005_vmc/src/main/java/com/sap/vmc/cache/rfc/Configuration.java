package com.sap.vmc.cache.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.cache.admin.CacheAdmin;
import com.sap.vmc.cache.admin.CacheAdminFactory;
import com.sap.vmc.config.ConfigException;
import com.sap.vmc.config.ConfigManager;
import com.sap.vmc.config.ConfigManagerFactory;
import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.util.rfc.AdminABAPSecurity;
import com.sap.vmc.util.rfc.Formatter;

/**
 * A handler that returns the global cache configuration as a tree of rows in CACHE_CONFIG_TABLE.
 */
public class Configuration implements Handler, TextElements {

    private final static Location location = Location.getLocation(Configuration.class);
	private final static String MISSING_JCO_REPOSITORY = "JCo Repository is not available in the rfc handler for the cache configuration.";
    private static final String CACHE_CONFIG_TABLE = "CACHE_CONFIG_TABLE";
    private final static CacheAdminFactory adminFactory = CacheAdminFactory.createFactory();
	private JCoRepository repository = null;
    
    
    /**
     * Initializes the rfc handler with the given handler context.
     * Called when the rfc handler is installed in the JCo server.
     * 
     * @param context A handler context object, passed by the calling function
     * @exception HandlerAbortException indicating failure
     */
    public void init(HandlerContext context) throws HandlerAbortException {

        repository = context.getRepository();
        if (repository == null) {
            throw new HandlerAbortException(MISSING_JCO_REPOSITORY);
        }

        // Trace.
        if (location.beDebug()) {
            location.debugT("The rfc handler for the cache configuration data has been successfully initialized.");
        }
    }
    
    
    /**
     * Returns the configured Cache's global configuration.
     * 
     * @param functionCall A call object, passed by the calling function
     * @exception HandlerAbortException indicating failure
     */
    public void handleRequest(Call functionCall) 
        throws AbapException,
               HandlerAbortException {
        boolean beDebug = location.beDebug();
        if (beDebug) {
            location.debugT("Handle request for returning the cache configuration");
        }
        // If the caller lacks the run privilege, return without any data.
        if (!AdminABAPSecurity.hasRunPrivilege(this.getClass().getName())) {
            return;
        }

        JCoParameterList exports = functionCall.getCallDescription().getExportParameterList();
        
        JCoTable cacheConfigTable = exports.getTable(CACHE_CONFIG_TABLE);  
        // Cleared first so a reused export table does not keep rows from an earlier call.
        cacheConfigTable.clear();
        fillCacheConfigTable(cacheConfigTable);
    
        // Trace.
        if (beDebug) {
            location.debugT("The request for returning the cache configuration has been successfully handled.");
        }
        
    }
    
    
 
    /**
     * Destroys the rfc handler.
     * Called when the rfc handler is removed from the JCo server.
     */
    public void destroy() {
        // Trace.
        if (location.beDebug()) {
            location.debugT("The rfc handler for the cache configuration data has been successfully destroyed.");
        }
    }
    
    
    /*
     * Fill a Cache configuration table with the keys and values
     * that are required for displaying the configuration information.
     * 
     * @param cacheConfigTable information table
     */
    private void fillCacheConfigTable(JCoTable cacheConfigTable) {
        
        // First add the global configuration (upper, critical, and eviction limit).
        CacheAdmin cacheAdmin = adminFactory.get();
        long upperCacheLimit = cacheAdmin.getUpperCacheLimit();
        long criticalCacheLimit = cacheAdmin.getCriticalCacheLimit();
        long startOfEvictionCacheLimit = cacheAdmin.getStartOfEvictionCacheLimit();
        // Node ids run from 0 to 13 and must stay unique. A header row has an empty value and 'X',
        // and its children give its id as parent.
        appendRow(cacheConfigTable, "0",  "-1", "010", " ", "", 'X');
        appendRow(cacheConfigTable, "1",  "0",  "011", " ", Formatter.formatMem(upperCacheLimit), ' ');
        appendRow(cacheConfigTable, "2",  "0",  "012", " ", Formatter.formatMem(criticalCacheLimit), ' ');
        appendRow(cacheConfigTable, "3",  "0",  "013", " ", Formatter.formatMem(startOfEvictionCacheLimit), ' ');

        // Check for the parameters of the Cache clean up job. 
        appendRow(cacheConfigTable, "4",  "-1", "014", " ", "", 'X');
        String[] cleanupJobParam = retrieveCacheCleanupJobParams();
        if (cleanupJobParam != null) {
            appendRow(cacheConfigTable, "5",  "4",  "015", " ", cleanupJobParam[0], ' ');
            appendRow(cacheConfigTable, "6",  "4",  "016", " ", cleanupJobParam[1], ' ');
        }
        
        // Explicitly list the supported storage and eviction implementations.
        appendRow(cacheConfigTable, "7",  "-1", "017", " ", "", 'X');
        // These implementation names are fixed strings and are not read from any configuration.
        appendRow(cacheConfigTable, "8",  "7",  "019", " ", "/vmc/storage/base_sc_copyonly_storage", ' ');
        appendRow(cacheConfigTable, "9",  "7",  "020", " ", "/vmc/storage/base_sc_mappable_storage", ' ');
        appendRow(cacheConfigTable, "10", "7",  "021", " ", "/vmc/storage/base_local_soft_hashmap_storage", ' ');
        appendRow(cacheConfigTable, "11", "-1", "018", " ", " ", 'X');
        appendRow(cacheConfigTable, "12",  "11", "022", " ", "/vmc/eviction/base_sc_lru_eviction_policy", ' ');
        appendRow(cacheConfigTable, "13", "11", "023", " ", "/vmc/storage/base_null_eviction_policy", ' ');

    }
    
    
    private void appendRow(JCoTable cacheConfigTable, String node, String parent, 
                           String key, String key_descr, String value, char hasChild) {
        cacheConfigTable.appendRow();
        cacheConfigTable.setValue(0, node);
        cacheConfigTable.setValue(1, parent);
        cacheConfigTable.setValue(2, key);
        cacheConfigTable.setValue(3, key_descr);
        cacheConfigTable.setValue(4, value);
        cacheConfigTable.setValue(5, hasChild); 
    }
    
    
    /*
     * Retrieves the parameters for the Cache clean up job:
     * the job name and its recurring period.
     * Returns null if the configuration cannot be read.
     */
    private String[] retrieveCacheCleanupJobParams() {

        final String APP_NAME = "autojava";
        final String CONFIG_NAME = "config";
        final String JOB_NAME = "Cache.CleanUpJob";
        final String NODE_NAME = "period/recurring";
        final String NO_PERIOD = "none";

        // Read the information about the scheduled cleanup jobs.
        // Warning: The constants (application, configuration, and node names) must be kept in 
        //          sync with the job's configuration.
        ConfigManager configManager = ConfigManagerFactory.getInstance();
        com.sap.vmc.config.Configuration config = null;
        try {
            // A ConfigException is logged and null is returned, so the caller omits the job rows.
            config = configManager.retrieveConfig(APP_NAME, CONFIG_NAME);
        }
        catch (ConfigException ex) {
            location.errorT("Error retrieving configuration {0} {1}: {2}", 
                            Args.set(APP_NAME, CONFIG_NAME, ex.getMessage()));
            return null;
        }
        if (config == null) {
            location.errorT("Could not find configuration {0} {1}", 
                            Args.set(APP_NAME, CONFIG_NAME));
            return null;
        }
        
        // Defaults: the job name, and "none" when no matching job or period is found.
        String[] result = new String[] {JOB_NAME, NO_PERIOD};  
        ConfigNode root = config.getConfigNode();
        ConfigNode[] jobConfig = root.getChildNodes();
        // getChildNodes must return an array; a null result would fail here.
        for (int i = 0; i < jobConfig.length; i++) {
            String name = jobConfig[i].getProperty("name");
            // Names are compared ignoring case, and children without a "name" property are
            // skipped.
            if (name != null && name.compareToIgnoreCase(result[0]) == 0) {
                ConfigNode node = jobConfig[i].findConfiguration(NODE_NAME);
                // When the period node is missing, the period stays "none".
                if (node != null) {
                    Long longValue = node.getLong();
                    if (longValue != null) {
                        result[1] = Formatter.formatTimeMs(longValue);
                    }
                    else {
                        String stringValue = node.getString();
                        if (stringValue != null) {
                            location.errorT("Value {0} for {1} node {2} is not a long number", 
                                            Args.set(stringValue, JOB_NAME, NODE_NAME));
                            // A non-numeric value is kept for display. Example: "abc" becomes
                            // "none (abc ???)". When the node has neither value, the period stays
                            // "none".
                            result[1] = result[1] + " (" + stringValue + " ???)";
                        }
                    }
                }
                // Only the first child with a matching name is used, even if its period node is
                // missing.
                break;
            }
        }
        return result;
    }

}
