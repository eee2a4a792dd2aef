/*
 * Serves an RFC request by computing cache-wide summary figures and writing them as twelve rows of
 * a tree-shaped export table. handleRequest checks the run privilege, clears the CACHE_SUM_TAB
 * table and calls fillCacheSumTable. That method first calls getInformation to reset and recompute
 * the instance fields, then writes one row per figure through appendRow. getInformation reads the
 * total cache size from the default admin. It then walks every activation reported by the
 * application manager, counting regions, applications and configurations and tracking the largest
 * region. A static initializer uses reflection once, at class load, to choose which region size
 * getter to call.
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
import com.sap.vmc.cache.admin.CacheRegionAdmin;
import com.sap.vmc.cache.impl.config.ConfigurationStore;
import com.sap.vmc.logging.Location;
import com.sap.vmc.util.rfc.AdminABAPSecurity;
import com.sap.vmc.util.rfc.Formatter;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This is a RFC handler for the Cache: It returns the cache
 * summary information for the configured BC Cache,
 * collected over all activations.
 */

public class CacheSummary implements Handler, TextElements {

	private final static Location location = Location.getLocation(CacheSummary.class);
    private final static String MISSING_JCO_REPOSITORY = "JCo Repository is not available in the rfc handler for the cache summary.";
 
	/**
	 * Set by init, which aborts installation when the context supplies no repository.
	 */
	private JCoRepository repository = null;
    /**
     * Name of the export table parameter that handleRequest clears and fills.
     */
    private static final String CACHE_REGION_CONF_TAB = "CACHE_SUM_TAB";
    /**
     * One factory shared by all instances: get() gives the admin used for the overall cache size,
     * and get(actId) gives one admin per activation.
     */
    private final static CacheAdminFactory adminFactory = CacheAdminFactory.createFactory();
    
    /*
     * These fields hold the values for the response data.
     */
    private long currentCacheSize;
    /**
     * Counters rebuilt by getInformation on each request. numAct counts only activations that have
     * region metadata, numApps sums application entries and numConfs sums the sizes of their
     * configuration sets.
     */
    private int numAct;
    private int numApps;
    private int numConfs;
    /**
     * numRegConf counts metadata entries with no client, and numRegActive counts entries that have
     * a client or are not client dependent, so one entry can add to both.
     */
    private int numRegConf;
    private int numRegActive;
    /**
     * Name, client and activation of the largest region; each keeps the value "none" when no
     * region has a size above zero.
     */
    private String largestRegion;
    private String largestRegionClient;
    private String largestRegionActivation;
    private long largestRegionSize;
    /**
     * Whole-number mean of the summed region sizes over numRegActive, or zero when numRegActive is
     * zero.
     */
    private long averageRegionSize;
    
    
    /**
     * Initializes the rfc handler with the given handler context.
     * Called when the rfc handler is installed in the JCo server.
     * 
     * @param context A handler context object, passed by the calling function
     * @exception HandlerAbortException indicating failure
     */
    public void init(HandlerContext context) throws HandlerAbortException {

        repository = context.getRepository();
        // A null repository aborts installation with HandlerAbortException.
        if (repository == null) {
            throw new HandlerAbortException(MISSING_JCO_REPOSITORY);
        }

        // Trace.
        if (location.beDebug()) {
            location.debugT("The rfc handler for the cache summary data has been successfully initialized.");
        }
    }
    
    
    /**
     * Returns the configured Cache's summary information.
     * 
     * @param functionCall A call object, passed by the calling function
     * @exception HandlerAbortException indicating failure
     */
    public void handleRequest(Call functionCall) 
        throws AbapException,
               HandlerAbortException {
        boolean beDebug = location.beDebug();
        if (beDebug) {
            location.debugT("Handle request for returning the cache summary information");
        }
        // If the caller lacks the run privilege, return without any data.
        if (!AdminABAPSecurity.hasRunPrivilege(this.getClass().getName())) {
            return;
        }

        // The export parameter list of the current call holds the table returned to the ABAP
        // caller.
        JCoParameterList exports = functionCall.getCallDescription().getExportParameterList();
        
        JCoTable cacheSumTable = exports.getTable(CACHE_REGION_CONF_TAB);  
        // Clearing first leaves the table holding only the rows appended for this request.
        cacheSumTable.clear();
        fillCacheSumTable(cacheSumTable);
     
        // Trace.
        if (beDebug) {
            location.debugT("The request for returning the cache summary information.");
        }        
    }
    
 
    /**
     * Destroys the rfc handler.
     * Called when the rfc handler is removed from the JCo server.
     */
    public void destroy() {
        // Trace.
        if (location.beDebug()) {
            location.debugT("The rfc handler for the cache summary information has been successfully destroyed.");
        }
    }
    
    
    /**
     * Fill the table CACHE_SUM_TAB for the Cache Summary
     * information with data.
     * 
     * @param cacheSumTable The table that should be filled with information
     */
    private void fillCacheSumTable(JCoTable cacheSumTable) {
        // getInformation must run before any appendRow, because the rows read the fields it
        // recomputes.
        getInformation();
        // The columns are node id, parent id (-1 for a top-level node), key, a blank key
        // description, the display value, and X when the node has children. Memory values pass
        // through Formatter.formatMem.
        appendRow(cacheSumTable, "0",   "-1",   "062", " ", Formatter.formatMem(currentCacheSize), ' ');
        appendRow(cacheSumTable, "1",   "-1",   "063", " ", String.valueOf(numAct), ' ');
        appendRow(cacheSumTable, "2",   "-1",   "064", " ", String.valueOf(numApps), ' ');
        appendRow(cacheSumTable, "3",   "-1",   "065", " ", String.valueOf(numConfs), ' ');
        appendRow(cacheSumTable, "4",   "-1",   "066", " ", String.valueOf(numRegConf), ' ');
        appendRow(cacheSumTable, "5",   "-1",   "067", " ", String.valueOf(numRegActive), ' ');
        // Node 6 is a parent with no value, flagged X; nodes 7 to 10 name it as their parent, so
        // they appear nested under it.
        appendRow(cacheSumTable, "6",   "-1",   "068", " ", " ", 'X');
        appendRow(cacheSumTable, "7",   "6",    "024", " ", largestRegionActivation, ' ');
        appendRow(cacheSumTable, "8",   "6",    "015", " ", largestRegion, ' ');
        appendRow(cacheSumTable, "9",   "6",    "056", " ", largestRegionClient, ' ');
        appendRow(cacheSumTable, "10",  "6",    "041", " ", Formatter.formatMem(largestRegionSize), ' ');
        // Node 11 returns to the top level with parent -1.
        appendRow(cacheSumTable, "11",  "-1",   "070", " ", Formatter.formatMem(averageRegionSize), ' ');
    }
    
    
    /*
     * Gets the required statistics information and stores them into the
     * corresponding fields. This method walks over all activations and
     * collects the information.
     */
    private void getInformation() {
        // The argument-less get() supplies the overall current size; the loop below then reassigns
        // cacheAdmin for each activation.
        CacheAdmin cacheAdmin = adminFactory.get();
        currentCacheSize = cacheAdmin.getCurrentCacheSize();
        AppManager appManager = AppManagerFactory.getInstance();
        Enumeration e = appManager.enumActivations(true);
        // Every result field is reset here because the instance fields still hold the values from
        // the previous request.
        numAct = 0;
        numRegConf = 0;
        numApps = 0;
        numConfs = 0;
        numRegActive = 0;
        largestRegion = "none";
        largestRegionClient = "none";
        largestRegionActivation = "none";
        largestRegionSize = 0L;
        averageRegionSize = 0L;
        long sumSize = 0L;
        Activation activation = null;
        while (e.hasMoreElements()) {
            activation = (Activation)e.nextElement();
            String actId = activation.getId();
            cacheAdmin = adminFactory.get(actId);
            Map regMetaData = cacheAdmin.getRegionMetaData();
            // Activations with null or empty region metadata are skipped entirely, so they add
            // nothing to any count or size figure.
            if (regMetaData != null && ! regMetaData.isEmpty()) {
                // Walk over all regions and count the configured and active ones.
                Iterator itRegMetaData = regMetaData.entrySet().iterator();              
                while (itRegMetaData.hasNext()) {
                    Map.Entry entry = (Map.Entry)itRegMetaData.next();
                    ConfigurationStore.RegionMetaData currentMetaData = (ConfigurationStore.RegionMetaData)entry.getValue();
                    // Example: entries {no client, client dependent}, {no client, not dependent}
                    // and {client set} give numRegConf 2 (first two) and numRegActive 2 (last
                    // two).
                    if (currentMetaData.client == null) {
                        numRegConf = numRegConf + 1;
                    }
                    if ((currentMetaData.client != null) || (! currentMetaData.regConf.isClientDependent())) {
                        numRegActive = numRegActive + 1;
                    }
                }
                numAct = numAct + 1;
                Map appNames = cacheAdmin.getAppNames();
                // Each map entry counts as one application, and its value is cast to a Set whose
                // size is added to numConfs.
                numApps = numApps + appNames.size();
                Iterator itAppNames = appNames.entrySet().iterator();
                while (itAppNames.hasNext()) {
                    Map.Entry entry = (Map.Entry)itAppNames.next();
                    Set configs = (Set)entry.getValue();
                    numConfs = numConfs + configs.size();                   
                }
                // These sizes come from the region admins iterated here, while the average later
                // divides their sum by numRegActive, which is counted from the metadata above.
                Iterator itRegions = cacheAdmin.iterateRegions(true);
                while (itRegions.hasNext()) {
                    CacheRegionAdmin regAdmin = (CacheRegionAdmin)itRegions.next();
                    long currentSize;
                    // useShortSize is fixed by the static initializer; getSize is called only when
                    // getSizeLong was not found.
                    if (useShortSize) {
                        currentSize = regAdmin.getSize();                  
                    }
                    else {
                        currentSize = regAdmin.getSizeLong();
                    }
                    sumSize += currentSize;
                    // Strict greater-than keeps the first region seen on a tie, and regions of
                    // size zero never replace the "none" defaults.
                    if (currentSize > largestRegionSize) {
                        largestRegionSize = currentSize;
                        ConfigurationStore.RegionMetaData currentRegData = regAdmin.getRegionMetaData();
                        largestRegion = currentRegData.extName;
                        // The metadata client is copied as is, so it may be null for a region
                        // whose entry has no client.
                        largestRegionClient = currentRegData.client;
                        largestRegionActivation = actId;
                    }
                }
            }           
        }
        // Example: sizes summing to 1000 with numRegActive 3 give the double quotient 333.33,
        // which the cast truncates to 333.
        averageRegionSize = (numRegActive == 0) ? 0 : (long)((double)sumSize / numRegActive);
    }
    
    private void appendRow(JCoTable cacheSumTable, String node, String parent, 
                           String key, String key_descr, String value, char hasChild) {
        // JCo's appendRow adds a row and makes it the current row, so the setValue calls by column
        // index 0 to 5 fill that new row.
        cacheSumTable.appendRow();
        cacheSumTable.setValue(0, node);
        cacheSumTable.setValue(1, parent);
        cacheSumTable.setValue(2, key);
        cacheSumTable.setValue(3, key_descr);
        cacheSumTable.setValue(4, value);
        cacheSumTable.setValue(5, hasChild); 
    }
    
    
    /*
     * Static initializer to find out if we can use
     * CacheRegionAdmin.getSize() or CacheRegionAdmin.getSizeLong().
     */
    private static boolean useShortSize = false;
    static {
        // Runs once at class load; failing to find either the class or getSizeLong switches every
        // instance to getSize.
        try {
            Class ClCacheRegionAdmin = Class.forName("com.sap.vmc.cache.admin.CacheRegionAdmin");
            try {
                // A null parameter-type array looks up the public no-argument getSizeLong.
                Method GetMethod = ClCacheRegionAdmin.getMethod("getSizeLong", (Class[])null);
                if (GetMethod == null) {
                    useShortSize = true;
                }
            }
            catch (NoSuchMethodException e) {
                useShortSize = true;
            }
        } catch (ClassNotFoundException e) {
            useShortSize = true;
        }
    }      
}
