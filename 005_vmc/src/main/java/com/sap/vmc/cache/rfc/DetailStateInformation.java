/*
 * Builds a tree of cache state for a remote function call and writes it, one row per tree node,
 * into the CACHE_STATE_TAB export table. Once the run-privilege check passes, handleRequest clears
 * both export tables and fillCacheStateTable walks each activation from AppManager. For each
 * activation, createRegionInfo folds its regions into a per-client tree keyed by the
 * slash-separated parts of each region name, and the append methods then walk that tree depth
 * first. Each append method takes the next free node number and returns the next free one after
 * its own rows, so the numbering runs through the whole call chain. Each row refers to its parent
 * by that number.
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
import com.sap.vmc.cache.core.ElementConfigurationInfo;
import com.sap.vmc.cache.impl.config.ConfigurationStore;
import com.sap.vmc.logging.Location;
import com.sap.vmc.util.rfc.AdminABAPSecurity;
import com.sap.vmc.util.rfc.Formatter;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * <p>
 * This is a RFC handler class for displaying the detailed cache state information.
 * </p>
 */

public class DetailStateInformation implements Handler, TextElements {

    private static final Location location = Location.getLocation(DetailStateInformation.class);
    private static final String MISSING_JCO_REPOSITORY =
        "JCo Repository is not available in the rfc handler for the cache state information.";

    private JCoRepository repository = null;
    
    private static final String CACHE_STATE_TAB = "CACHE_STATE_TAB";
    private static final String CACHE_NAV_TAB = "CACHE_NAV_TAB";

    private static final CacheAdminFactory adminFactory = CacheAdminFactory.createFactory();
	/**
	 * Set once when the class loads: true when reflection finds no public no-argument getSizeLong
	 * on CacheRegionAdmin, so sizes are then read with getSize instead.
	 */
	private static boolean useShortSize = false;
	static {
		try {
			Class ClCacheRegionAdmin = Class.forName("com.sap.vmc.cache.admin.CacheRegionAdmin");
			try {
			  // A missing method surfaces as NoSuchMethodException, which the catch below turns
			  // into the short-size flag.
			  Method GetMethod = ClCacheRegionAdmin.getMethod("getSizeLong", (Class[]) null);
			  if (GetMethod == null) {
			  	useShortSize = true;
			  }
			} catch (NoSuchMethodException e) {
				useShortSize = true;
			}
		} catch (ClassNotFoundException e) {
			useShortSize = true;
		}
	}
    
    /**
     * This method will be triggered by the container at start up.
     * It has to be implemented by the vmc application.
     *
     * @param context providing some mandatory information.
     */
    public void init(HandlerContext context) throws HandlerAbortException {
        // The repository must be present; otherwise the container is told to abort this handler
        // through HandlerAbortException.
        this.repository = context.getRepository();
        if (repository == null) {
            throw new HandlerAbortException(MISSING_JCO_REPOSITORY);
        }
        if (location.beDebug()) {
            location.debugT("The rfc handler for the detailed cache state information has been successfully initialized.");
        }
    }

    /**
     * A request will be distributed to the application code by the container.
     * This method is called by the container.
     *
     * @param functionCall   the incoming function call
     */
    public void handleRequest(Call functionCall) throws AbapException, HandlerAbortException {
        boolean beDebug = location.beDebug();
        
        if (beDebug) {
            location.debugT("Handle request for returning the detailed cache state information");
        }
        
        // Check security
        if (!AdminABAPSecurity.hasRunPrivilege(getClass().getName())) {
            // Without the run privilege the call returns with the export tables untouched.
            return;
        }

        JCoParameterList exports = functionCall.getCallDescription().getExportParameterList();
        JCoTable cacheStateTable = exports.getTable(CACHE_STATE_TAB);
        // Clearing first keeps rows from an earlier fill of the same table from mixing with this
        // call's rows.
        cacheStateTable.clear();
        JCoTable cacheNavTable = exports.getTable(CACHE_NAV_TAB);
        cacheNavTable.clear();
        
        fillCacheStateTable(cacheStateTable, cacheNavTable);                

        if (beDebug) {
            location.debugT("The request for returning the detailed cache state information has been successfully handled.");
        }
    }

    /**
     * This method will be triggered by the container at destroy time.
     * It can be handled by the vmc application.
     */
    public void destroy() {
        if (location.beDebug()) {
            location.debugT("The rfc handler for the detailed cache state information data has been successfully destroyed.");
        }
    }
    
    private void fillCacheStateTable(JCoTable cacheStateTable, JCoTable cacheNavTable) {
        // Node numbers start at 0 for the root row, whose parent is written as -1 to mark it as
        // the top of the tree.
        int node = 0;
        int parent = -1;
//      Append registered applications
        
        //Applications
        appendRow(cacheStateTable, /*node*/String.valueOf(node), /*parentnode*/String.valueOf(-1), /*txt key*/"024", /*externel key*/" ", /*txt value*/" " ,/*nav key*/'X');
        parent = node;
        ++node;
        
        AppManager appManager = AppManagerFactory.getInstance();
        Enumeration e = appManager.enumActivations(true);
        Activation activation = null;
        while(e.hasMoreElements()) {
        	activation = (Activation)e.nextElement();
        	String actId = activation.getId();
        	String actDescr = activation.getName();
        	// Each activation row hangs directly under root node 0; its external key is the
        	// activation id and its value is the activation name.
        	appendRow(cacheStateTable, /*node*/String.valueOf(node), /*parentnode*/String.valueOf(0), /*txt key*/" ", /*externel key*/actId, /*txt value*/actDescr ,/*nav key*/'X');
            // The activation's node becomes the parent of its region subtree. Example: with the
            // first activation at node 1, its regions header is node 2, the client-independent
            // header node 3 and its first region row node 4.
            parent = node;
            ++node;        	
        	CacheAdmin cacheAdmin = adminFactory.get(actId);
            // A fresh TreeMap per activation keeps client keys sorted and lets appendRegionRows
            // remove an entry without touching other activations.
            SortedMap regionInfo = new TreeMap();           
            //Append node children
            createRegionInfo(regionInfo, cacheAdmin);
            // The returned counter is the next free number, so the next activation continues right
            // after this subtree's last row.
            node = appendRegionRows(cacheStateTable, cacheNavTable, actId, node, parent, regionInfo);
        }
    }

    /**
     * Groups regions by client, then nests them by name parts: name a/b/c puts ancestor entries a
     * and b under the client root and the region's own data at c. Ancestor entries accumulate the
     * count and size of every region beneath them.
     */
    private void createRegionInfo(SortedMap regionInfo, CacheAdmin cacheAdmin) {
        for (Iterator itRegions = cacheAdmin.iterateRegions(true);itRegions.hasNext();) {
            CacheRegionAdmin region = (CacheRegionAdmin)itRegions.next();
            ConfigurationStore.RegionMetaData regMetaData = region.getRegionMetaData();
            String regionName = regMetaData.extName;
            RegionInformation regInfo = new RegionInformation();
            regInfo.count = region.getCount();
			// The size getter depends on the flag set at class load.
			if (useShortSize) {
				regInfo.size = region.getSize();
			} else {
				regInfo.size = region.getSizeLong();
			}
            // Group configurations go into a TreeMap so they are later listed in name order.
            Set groupSet = region.getCacheGroupNames();
            SortedMap groupInfo = new TreeMap();
            for (Iterator it = groupSet.iterator(); it.hasNext(); ) {
                String groupName = (String)it.next();
                ElementConfigurationInfo elmConf = region.getElementConfigurationInfo(groupName); 
                groupInfo.put(groupName, elmConf);
            }
            regInfo.groupInfo = groupInfo;
            
            
            String client = regMetaData.client;
            // Regions without a client are filed under the literal key CLIENT_INDEPENDENT, which
            // appendRegionRows looks up by the same literal.
            if (client == null) { //client independent
                client = "CLIENT_INDEPENDENT";  
            }
            SortedMap root = (SortedMap)regionInfo.get(client);
            if (root == null) {
                root = new TreeMap();
                regionInfo.put(client, root);
            }
            // StringTokenizer skips empty tokens, so leading, trailing or doubled slashes add no
            // empty levels, and a name made only of slashes adds nothing to the tree.
            StringTokenizer tokens = new StringTokenizer(regionName, "/");
            SortedMap current = root;
            while (tokens.hasMoreElements()) {
                String subRegion = tokens.nextToken();
                RegionInformation regSubInfo = (RegionInformation)current.get(subRegion);
                // A token with more tokens after it is an ancestor level: it is created on demand
                // and gains this region's count and size.
                if (tokens.hasMoreElements()) {
                    if (regSubInfo == null) {
                        regSubInfo = new RegionInformation();
                        current.put(subRegion, regSubInfo);
                    }
                    regSubInfo.count += regInfo.count;
                    regSubInfo.size += regInfo.size;
                    current = regSubInfo.children;
                } else {
                    // For the last token, a new entry reuses regInfo itself. An entry that already
                    // exists as an ancestor takes this region's groups and adds its totals.
                    // Example: region a with count 2 and region a/b with count 3 leave a with 5 in
                    // either iteration order.
                    if (regSubInfo == null) {
                        regSubInfo = regInfo;
                        current.put(subRegion, regSubInfo);
                    } else {
                        regSubInfo.groupInfo = regInfo.groupInfo;
                        regSubInfo.count += regInfo.count;
                        regSubInfo.size += regInfo.size;
                    }
                }
            }            
        }
    }
    
    /**
     * Writes a regions header under the activation row, then a client-independent branch and a
     * client-dependent branch, each only when it has regions, and returns the next free node
     * number.
     */
    private int appendRegionRows(JCoTable cacheInfoTable, JCoTable cacheNavTable, String activation, int node, int parent, SortedMap regionInfo) {
        // Regions
        appendRow(cacheInfoTable, String.valueOf(node), String.valueOf(parent), "025", " ", " " ,'X');
        parent = node;
        ++node;
        
        // CLIENT INDEPENDENT
        SortedMap root = (SortedMap)regionInfo.get("CLIENT_INDEPENDENT");
        if (root != null) {
            appendRow(cacheInfoTable, String.valueOf(node), String.valueOf(parent), "026", " ", " " ,'X');
            // The branch header uses node, and its region rows start at node + 1 with the header
            // as parent.
            node = appendRegionDataRows(cacheInfoTable, cacheNavTable, activation, node + 1, node, root);
        }
        // Removing the client-independent root leaves only real client keys for the loop below;
        // this changes the per-activation map.
        regionInfo.remove("CLIENT_INDEPENDENT");
        
        // Client dependent ...        
        Iterator it = regionInfo.entrySet().iterator();
        // With no client-dependent regions, the header for that branch is not written at all.
        if (!it.hasNext()) {
            return node;
        }
        appendRow(cacheInfoTable, String.valueOf(node), String.valueOf(parent), "027", " ", " " ,'X');
        parent = node;
        ++node;
        // Clients come out in TreeMap key order. Each one becomes a row whose external key is the
        // client, with its region tree beneath it.
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            String client = (String)entry.getKey();
            root = (SortedMap)entry.getValue();
            appendRow(cacheInfoTable, String.valueOf(node), String.valueOf(parent), " ", client, " " ,'X');
            node = appendRegionDataRows(cacheInfoTable, cacheNavTable, activation, node + 1, node, root);
        }
        
        return node;
    }
    
    /**
     * Depth first: for each name part in key order it writes that part's row, status rows and
     * group rows, then recurses into its children with that row as parent. Returns the next free
     * node number.
     */
    private int appendRegionDataRows(JCoTable cacheInfoTable, JCoTable cacheNavTable, String activation, int node, int parent, SortedMap root) {
        for (Iterator it = root.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry)it.next();
            RegionInformation regInfo = (RegionInformation)entry.getValue();
            
            appendRow(cacheInfoTable, String.valueOf(node), String.valueOf(parent), " ", (String)entry.getKey(), " " ,'X');
            int regionNode = node;
            ++node;
            
            // Ancestor entries made in createRegionInfo also get status rows showing their summed
            // count and size. They get group rows only when a region with exactly that name
            // exists.
            node = appendRegionStatusRows(cacheInfoTable, node, regionNode, regInfo);
            node = appendGroupConfigurationRows(cacheInfoTable, cacheNavTable, activation, (String)entry.getKey(), node, regionNode, regInfo.groupInfo);
            if (!regInfo.children.isEmpty()) {
                node = appendRegionDataRows(cacheInfoTable, cacheNavTable, activation, node, regionNode, regInfo.children);     
            }            
        }
        return node;
    }
    
    /**
     * Writes a status header plus count and formatted-size rows under it, using three node
     * numbers; a null entry writes nothing and uses none.
     */
    private int appendRegionStatusRows(JCoTable cacheInfoTable, int node, int parent, RegionInformation regInfo) {
        if (regInfo != null) {
            appendRow(cacheInfoTable, String.valueOf(node), String.valueOf(parent), "039", " ", " " , 'X');
            parent = node;
            ++node;
                 
            // Value rows carry a blank child flag, since nothing hangs below them.
            appendRow(cacheInfoTable, String.valueOf(node), String.valueOf(parent), "040", " ", Formatter.format(regInfo.count) , ' ');
            ++node;
            appendRow(cacheInfoTable, String.valueOf(node), String.valueOf(parent), "041", " ", Formatter.formatMem(regInfo.size) , ' ');
            ++node;
        }
        return node;
    }
    
    /**
     * Writes a header plus time-to-live, absolute eviction time and eviction period rows beneath
     * it, using four node numbers; a null configuration writes nothing.
     */
    private int appendElementConfigurationRows(JCoTable cacheInfoTable, int node, int parent, ElementConfigurationInfo elmInfo) {
        if (elmInfo != null) {
            appendRow(cacheInfoTable, String.valueOf(node), String.valueOf(parent), "029", " ", " " ,'X');
            int elmConfParent = node;
            ++node;
            
            // A value of -1 is shown as none; any other value is shown as milliseconds with an ms
            // suffix, so 60000 gives 60000ms.
            String ttlValue = elmInfo.getTimeToLive() == -1 ? "none" : String.valueOf(elmInfo.getTimeToLive()) + "ms";                
            appendRow(cacheInfoTable, String.valueOf(node), String.valueOf(elmConfParent), "034", " ", ttlValue , ' ');
            ++node;
            
            String absEvictionTimeValue = elmInfo.getAbsEvictionTime() == -1 ? "none" : Formatter.formatTS(elmInfo.getAbsEvictionTime());                
            appendRow(cacheInfoTable, String.valueOf(node), String.valueOf(elmConfParent), "036", " ", absEvictionTimeValue , ' ');
            ++node;
            
            // A null eviction period is shown as none; otherwise its milliseconds are shown with
            // an ms suffix.
            String evictionPeriodValue = elmInfo.getEvictionPeriod() == null ? "none" : String.valueOf(elmInfo.getEvictionPeriod().getMilliSeconds()) + "ms";                
            appendRow(cacheInfoTable, String.valueOf(node), String.valueOf(elmConfParent), "035", " ", evictionPeriodValue , ' ');
            ++node;
                                               
        }
        return node;
    }
    
    /**
     * Writes a groups header, then for each group name in sorted order a row with that name and
     * its element configuration rows beneath it. It writes nothing for a null or empty map.
     */
    private int appendGroupConfigurationRows(JCoTable cacheInfoTable, JCoTable cacheNavTable, String activation, String region, int node, int parent, SortedMap groupInfo) {
        if (groupInfo != null && !groupInfo.isEmpty()) {
            appendRow(cacheInfoTable, String.valueOf(node), String.valueOf(parent), "037", " ", " " , 'X');
            int groupParent = node;
            ++node;

            for (Iterator it = groupInfo.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry)it.next();
                String groupName = (String)entry.getKey();
                ElementConfigurationInfo elmConf = (ElementConfigurationInfo)entry.getValue();
                
                appendRow(cacheInfoTable, String.valueOf(node), String.valueOf(groupParent), " ", groupName, " " , 'X');
                int groupNode = node;
                ++node;
                node = appendElementConfigurationRows(cacheInfoTable, node, groupNode, elmConf);	                    
                // The counter moves on once more after each group, so numbers here are not
                // contiguous: a group at node 10 with configuration rows 11 to 14 puts the next
                // group at 16.
                ++node;
            }
        }
        return node;
    }
 
    
    /**
     * Columns are set by position: node, parent node, text key, external key, text value and child
     * flag ('X' when rows hang below). This order must match the table's field layout.
     */
    private void appendRow(JCoTable cacheConfigTable, String node, String parent, String key, String key_descr, String value, char hasChild) {
        cacheConfigTable.appendRow();
        cacheConfigTable.setValue(0, node);
        cacheConfigTable.setValue(1, parent);
        cacheConfigTable.setValue(2, key);
        cacheConfigTable.setValue(3, key_descr);
        cacheConfigTable.setValue(4, value);
        cacheConfigTable.setValue(5, hasChild);
    }
    /**
     * One node of the per-client region tree. Count and size hold the region's own values plus
     * those of every region nested below it, and children maps the next name part to its entry.
     */
    static class RegionInformation {
        long size = 0;
        int count = 0;
        SortedMap groupInfo = new TreeMap();
        SortedMap children = new TreeMap();
        String client = null;
        boolean isClientDependent = false;
    }    
}
