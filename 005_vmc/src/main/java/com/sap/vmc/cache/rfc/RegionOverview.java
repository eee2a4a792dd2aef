/*
 * Lists each cache region of each activation as one flat row of the CACHE_REG_SUM_TAB export table
 * for a remote function call. After the run-privilege check, handleRequest clears the table.
 * fillRegionOverviewTable then wraps each activation's regions in RegionData, sorts them by client
 * and external name, and appends one row per region with its size and entry count. Which size
 * getter is used is decided once, when the class loads.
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

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class RegionOverview implements Handler, TextElements {

    private static final Location location = Location.getLocation(RegionOverview.class);
    private static final String MISSING_JCO_REPOSITORY =
        "JCo Repository is not available in the rfc handler for the region overview.";

    private JCoRepository repository = null;
    
    private static final String CACHE_REGION_OVERVIEW_TAB = "CACHE_REG_SUM_TAB";

    private static final CacheAdminFactory adminFactory = CacheAdminFactory.createFactory();
	/**
	 * True when reflection finds no public no-argument getSizeLong on CacheRegionAdmin; getSize is
	 * then used instead.
	 */
	private static boolean useShortSize = false;
	
    static {
		try {
			Class ClCacheRegionAdmin = Class.forName("com.sap.vmc.cache.admin.CacheRegionAdmin");
			try {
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
        // Initialization fails with HandlerAbortException when the context supplies no repository.
        this.repository = context.getRepository();
        if (repository == null) {
            throw new HandlerAbortException(MISSING_JCO_REPOSITORY);
        }
        if (location.beDebug()) {
            location.debugT("The rfc handler for the region overview data has been successfully initialized.");
        }
    }

    /**
     * This method will be triggered by the container at destroy time.
     * It can be handled by the vmc application.
     */
    public void destroy() {
        if (location.beDebug()) {
            location.debugT("The rfc handler for the region overview data has been successfully destroyed.");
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
            location.debugT("Handle request for returning the region overview data");
        }
        
        // Check security
        if (!AdminABAPSecurity.hasRunPrivilege(getClass().getName())) {
            // Without the run privilege the export table is left untouched.
            return;
        }

        JCoParameterList exports = functionCall.getCallDescription().getExportParameterList();
        JCoTable regOverviewTable = exports.getTable(CACHE_REGION_OVERVIEW_TAB);
        // Clearing first keeps rows from an earlier fill of the same table out of this result.
        regOverviewTable.clear();
        
        fillRegionOverviewTable(regOverviewTable);

        if (beDebug) {
            location.debugT("The request for returning the detailed region configuration has been successfully handled.");
        }
    }
    
    private void fillRegionOverviewTable(JCoTable regOverviewTable) {
        AppManager appManager = AppManagerFactory.getInstance();
        Enumeration e = appManager.enumActivations(true);
        Activation activation = null;
        while(e.hasMoreElements()) {
        	activation = (Activation)e.nextElement();
        	String actId = activation.getId();
        	CacheAdmin cacheAdmin = adminFactory.get(actId);
        	// Sorting happens per activation, so rows stay grouped by activation in the order
        	// AppManager enumerates them.
        	List regionDataList = new ArrayList();
        	for (Iterator it = cacheAdmin.iterateRegions(true); it.hasNext(); ) {
        		CacheRegionAdmin regAdmin = (CacheRegionAdmin)it.next();
        		regionDataList.add(new RegionData(regAdmin));
        	}
        	RegionData[] regionData = (RegionData[])regionDataList.toArray(new RegionData[0]);
            // Arrays.sort relies on RegionData.compareTo, which orders by client and then external
            // name.
            Arrays.sort(regionData);
            for (int i=0; i< regionData.length; i++) {
            	CacheRegionAdmin regAdmin = regionData[i].admin;
            	ConfigurationStore.RegionMetaData regMetaData = regionData[i].metaData;
				// tmpSize is a long, so the value from either getter goes into the same size
				// column.
				long tmpSize;
	            if (useShortSize) {
	            	tmpSize = regAdmin.getSize();
	            } else {
	            	tmpSize = regAdmin.getSizeLong();
            	}
            	appendRow(regOverviewTable, actId, regMetaData.client, regMetaData.extName, regMetaData.appName, regMetaData.confName, 
									tmpSize, regAdmin.getCount());
            }            
        }
    }
    
    /**
     * Fields are set by position and must match the table layout: a blank first column, activation
     * id, client, region name, size, a fixed 0, count, application name, configuration name, then
     * two blank columns.
     */
    private void appendRow(JCoTable regOverviewTable, String actId, String client, String regionName, String appName, String
            confName, long size, int count) {
    	regOverviewTable.appendRow();
    	regOverviewTable.setValue(0, " ");
    	regOverviewTable.setValue(1, actId);
    	regOverviewTable.setValue(2, client);
    	regOverviewTable.setValue(3, regionName );
    	regOverviewTable.setValue(4, size);
    	regOverviewTable.setValue(5, 0);
    	regOverviewTable.setValue(6, count);
    	regOverviewTable.setValue(7, appName);
    	regOverviewTable.setValue(8, confName);
    	regOverviewTable.setValue(9, " ");
    	regOverviewTable.setValue(10, " ");
    }  
    /**
     * Pairs a region admin with its metadata, fetched once in the constructor, so sorting and row
     * writing both use that one metadata object.
     */
    private class RegionData implements Comparable {
		CacheRegionAdmin admin;
		ConfigurationStore.RegionMetaData metaData;
		RegionData(CacheRegionAdmin regAdmin) {
		  admin = regAdmin;
		  metaData = regAdmin.getRegionMetaData();
		}
        /**
         * Compares one combined string of client, underscore and external name. String
         * concatenation turns a null client into the text null, so client 100 with region x
         * ("100_x") sorts before a region x with no client ("null_x").
         */
        public int compareTo(Object obj) {
        	RegionData that = (RegionData)obj;
        	String thisName = metaData.client + "_" + metaData.extName;
        	String thatName = that.metaData.client + "_" + that.metaData.extName;
        	return thisName.compareTo(thatName);
        }
    }
}
