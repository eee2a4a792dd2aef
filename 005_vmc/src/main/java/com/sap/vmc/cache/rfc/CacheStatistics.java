/*
 * Serves an admin RFC function that reports cache statistics as per-session deltas: one global row
 * plus one row per application, region and activation. handleRequest checks run privilege, then
 * either answers control commands that read or toggle a shared test-mode flag, or passes to
 * handleRequest0. handleRequest0 loads the session's CompoundDeltaMonitor, optionally resets or
 * zeroes it, refreshes it from live cache monitors or simulated data, and writes cache size and
 * table rows to the exports. Statistics holds raw snapshots, DeltaMonitor turns them into
 * DeltaCounter deltas for one key, and CompoundDeltaMonitor groups the global monitor with a map
 * of region monitors. init0 must run before any request, since it sets the static fields both
 * request paths read.
 */
package com.sap.vmc.cache.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.application.Activation;
import com.sap.vmc.application.admin.AppManager;
import com.sap.vmc.application.admin.AppManagerFactory;
import com.sap.vmc.cache.admin.CacheAdmin;
import com.sap.vmc.cache.admin.CacheAdminFactory;
import com.sap.vmc.cache.admin.CacheRegionAdmin;
import com.sap.vmc.cache.admin.Monitor;
import com.sap.vmc.cache.impl.config.ConfigurationStore;
import com.sap.vmc.core.internal.sharing.mutable.MutableBoolean;
import com.sap.vmc.core.monitor.rfc.AdminDataHandler;
import com.sap.vmc.core.monitor.rfc.LogManager;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.monitoring.shared.DeltaCounter;
import com.sap.vmc.session.SessionData;
import com.sap.vmc.util.rfc.AdminABAPSecurity;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * RFC handler providing cache statistics.
 * 
 */
public class CacheStatistics extends AdminDataHandler {
	
	/**
	 * Session markers for isFirstCall and unsetFirstCall: a session goes from having neither, to
	 * FIRST_CALL, to NOT_FIRST_CALL, so the first-call branch fires once per session.
	 */
	private static final String FIRST_CALL 						= "1.Call";
	private static final String NOT_FIRST_CALL					= "N.Call";
	/**
	 * Session attribute that keeps the CompoundDeltaMonitor between calls, so deltas are measured
	 * against the same session's previous call.
	 */
	private static final String MONITOR_ATTRIBUTE 				= "CacheStatistics/Delta";
	/**
	 * Application name of the global row; its region and activation ID are empty strings.
	 */
	private static final String APPNAME_GLOBAL_MONITOR			= "&_GLOBAL";
	private static final String CACHE_MONITOR_RFC_TABLE 		= "MONITOR_TAB";
	/**
	 * Sharing domain holding both the test-mode flag and the simulated statistics, so handler
	 * instances that map these closures see the same objects.
	 */
	private static final String CONTROL_DOMAIN					= "/vmc/cache/monitor/rfc_handler";
	private static final String CONTROL_CLOSURE					= "operable";
	private static final String TEST_MODE_CLOSURE				= "testMode";
	private static final String SIMULATED_STATISTICS			= "testData";
	/**
	 * Bytes per megabyte as a double, so the division in setCacheSizeRFC keeps its fraction before
	 * rounding.
	 */
	private static final double MEGA_BYTE_DOUBLE 				= 1024.0 * 1024.0;
	
	/**
	 * Set once by init0 and read by getRegionStatistics; null until init0 has run.
	 */
	private static CacheAdminFactory cacheAdminFactory			= null;
	/**
	 * Mapped view of the shared test-mode flag, set by init0; TEST_ON and TEST_OFF change it for
	 * every later statistics request, not only for the caller's session.
	 */
	private static MutableBoolean testModeState                 = null;

	public void handleRequest(Call functionCall) throws AbapException, HandlerAbortException {
		atStartRequest(functionCall);
		
		// Protect operation from being accessed by unauthorized users.
		if (!AdminABAPSecurity.hasRunPrivilege(this.getClass().getName())) {
			// Returns before atEndRequest and before COMMAND is read.
			return;
		}
		
		// Compared case-insensitively; any value other than the four control commands, including
		// RESET, INIT or a null command, takes the statistics path.
		String command = imports.getString("COMMAND");
		if("IS_TEST".equalsIgnoreCase(command)) {
			// Return code 2 tells the caller that test mode is off; otherwise the code is left as
			// it is.
			if (!testModeState.get()) {
				setRC(2);
			}
		}
		else if("IS_OPERABLE".equalsIgnoreCase(command)) {
			// Nothing to do.
		}
		else if("TEST_ON".equalsIgnoreCase(command)) {
			// The shared flag makes setMonitorData use simulated data instead of live monitors
			// until TEST_OFF.
			testModeState.set(true);
			LogManager.appendMessage(messages, "I", 0, new String[] {"Test mode for Cache Statistics is now enabled."});
		}
		else if("TEST_OFF".equalsIgnoreCase(command)) {
			testModeState.set(false);
			LogManager.appendMessage(messages, "I", 0, new String[] {"Test mode for Cache Statistics is now disabled."});
		}
		else {
			// Must come before handleRequest0 and unsetFirstCall, since unsetFirstCall turns the
			// marker set here into NOT_FIRST_CALL; message 37 is thus added only on a session's
			// first statistics call while test mode is on.
			boolean isFirstCall = isFirstCall(functionCall);			
			if (testModeState.get() && isFirstCall) {
				LogManager.appendMessage(messages, "I", 37, null);
			}
			handleRequest0(functionCall);
			// Reached whenever handleRequest0 returns normally, including after its logged
			// failures that set RC 2.
			unsetFirstCall(functionCall);
		}
			
		atEndRequest(functionCall);
	}
	
	/* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.rfc.AdminDataHandler#init0(com.sap.vmc.RFCContainer.HandlerContext)
	 */
	@Override
	protected void init0(HandlerContext context) throws HandlerAbortException {
		// Get the shared test mode state object.
		if (testModeState == null) { 			
			// Maps the shared boolean; a null result means the closure has not been created, so a
			// false flag is created and mapped again, and a NotShareableException aborts
			// initialisation.
			MappableSharedClosure testModeContainer = SharingDomain.getSharingDomainByFullName(CONTROL_DOMAIN).getMappableSharedClosure(TEST_MODE_CLOSURE);
			testModeState = (MutableBoolean) testModeContainer.map();		
			if (testModeState == null) {
				try {
					testModeContainer.create(new MutableBoolean(false));
					testModeState = (MutableBoolean) testModeContainer.map();	
				} catch(NotShareableException e) {
					throw new HandlerAbortException("Test-Mode state object is not shareable.", e);
				}
			}
		}
		// Kept in a static field, so later requests on any instance reuse this factory.
		if (cacheAdminFactory == null) {
			cacheAdminFactory = CacheAdminFactory.createFactory();
		}
	}
		
	/**
	 * Loads the session's monitor (new if absent), updates it per COMMAND, writes CACHE_SIZE and
	 * MONITOR_TAB, and saves the monitor back. RESET only moves delta baselines and reports them
	 * without fetching new data; INIT zeroes the monitors and then fetches; any other command
	 * fetches and computes deltas against the previous call.
	 */
	private void handleRequest0(Call functionCall) throws AbapException, HandlerAbortException {
		String command = imports.getString("COMMAND");
        SessionData privateSession = functionCall.getLocalSessionData();
		CompoundDeltaMonitor compoundMonitor = getMonitor(privateSession);
		
		if ("RESET".equalsIgnoreCase(command)) {
			try {
				compoundMonitor.reset();
			} catch (Exception ex1) {
				// This failure path returns before the table is filled and before the monitor is
				// saved back to the session.
				setRC(2);
				LogManager.appendMessage(messages, "E", 35, null);
				category.logThrowable(500, location, "VMC_ADMIN", 35, "Cache monitor rest has failed.", ex1);
				return;
			}
		} else if ("INIT".equalsIgnoreCase(command)) {
			try {
				// init() zeroes the counters of the existing monitors in place; setMonitorData
				// then loads current values into the same instance.
				compoundMonitor = setMonitorData(compoundMonitor.init());
			} catch (Exception ex2) {
				setRC(2);
				LogManager.appendMessage(messages, "E", 38, null);
				// This branch does not return, so the table is still filled from compoundMonitor
				// as the failed step left it.
				category.logThrowable(500, location, "VMC_ADMIN", 39, "Cache monitor could not be refreshed.", ex2);
			}
		} else {
			try {
				compoundMonitor = setMonitorData(compoundMonitor);
			} catch (Exception ex2) {
				setRC(2);
				LogManager.appendMessage(messages, "E", 38, null);
				category.logThrowable(500, location, "VMC_ADMIN", 38, "Cache monitor could not be instantiated.", ex2);
				return;
			}
		}

		// Obtain rfc container for region statistics.
		JCoTable cacheMonitorRFC = exports.getTable(CACHE_MONITOR_RFC_TABLE);

		// Put cache statistics in jco structures accordingly.
		setCacheSizeRFC(compoundMonitor.getCacheSize());
		// Writes the global row first, then the region rows in sorted order.
		fillCacheMonitorRFC(cacheMonitorRFC, compoundMonitor);

        // Saving the updated monitor keeps the baseline that the session's next call computes its
        // deltas from.
        setMonitor(privateSession, compoundMonitor);
	}
	
	/**
	 * Returns true only when the session has neither marker. It also sets FIRST_CALL, so a second
	 * check within the same call returns false even before unsetFirstCall runs.
	 */
	private boolean isFirstCall(Call functionCall) {
		SessionData privateSession = functionCall.getLocalSessionData();
		if (privateSession.getAttribute(NOT_FIRST_CALL) == null) {
			if (privateSession.getAttribute(FIRST_CALL) == null) {
				privateSession.setAttribute(FIRST_CALL, "x");
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Swaps FIRST_CALL for NOT_FIRST_CALL; without FIRST_CALL it does nothing, so calling it again
	 * changes nothing.
	 */
	private void unsetFirstCall(Call functionCall) {
		SessionData privateSession = functionCall.getLocalSessionData();
		if (privateSession.getAttribute(FIRST_CALL) != null) {
			privateSession.removeAttribute(FIRST_CALL);
			privateSession.setAttribute(NOT_FIRST_CALL, "x");
		}
	}
	
	/**
	 * Converts bytes to whole megabytes, rounding halves up: 10 * 1024 * 1024 = 10485760 bytes
	 * gives 10, and 1572864 bytes (1.5 MB) gives 2.
	 */
	private void setCacheSizeRFC(long cacheSize) {
		// Set cache size (display in MB).
	    exports.setValue("CACHE_SIZE", (int) Math.round(cacheSize / MEGA_BYTE_DOUBLE));
	}

	/**
	 * Helper routine to put each data item into the corresponding structure member for one monitored cache statistic object.
	 * @param table the JCO table
	 * @param delta the DeltaMonitor object containing all information for the (currently processed) cache statistic object.
	 */
	private void setMonitorEntryRFC(JCoTable table, DeltaMonitor delta) {
		// Columns are set by index, so their order must match the MONITOR_TAB structure; every
		// value is a delta since the monitor's baseline, not a running total.
		table.setValue(0, delta.application);
		table.setValue(1, delta.region);
		table.setValue(2, delta.activationID);
		table.setValue(3, (new Long(delta.gets.getDelta())).toString());			// #gets
		// The cast makes the division fractional: a gets delta of 4711 with a hits delta of 670
		// gives 670 / 4711 * 100, about 14.22 percent.
		table.setValue(4, ((double)delta.hits.getDelta()) / delta.gets.getDelta() * 100.0); 	// hit ratio in %
		table.setValue(5, (new Long(delta.numSyncEvictions.getDelta())).toString());			// #on Put entries removed
		// Eviction sizes are divided by 1024, giving kilobytes with a fraction; 10480078 bytes
		// gives about 10234.45.
		table.setValue(6, delta.sizeSyncEvictions.getDelta() / 1024.0);						// size on Put ent. rem.
		table.setValue(7, (new Long(delta.numAsyncEvictions.getDelta())).toString());			// #backgrd entries removed
		table.setValue(8, delta.sizeAsyncEvictions.getDelta() / 1024.0);						// size backgrd ent. rem.
	}
	
	/**
	 * Fill the table designated for the RFC with the data obtained from the CacheMonitor object correspondingly.
	 * The first row of the table contains cache statistics for the complete cache, the following ones those
	 * of the particular cache regions.  
	 * @param sharedCacheMonitorRFC the table designated for the RFC
	 * @param monitor CompoundDeltaMonitor object containing cache monitoring statistics for the cache context
	 * 			as well as for the cache regions.
	 */
	private void fillCacheMonitorRFC(JCoTable sharedCacheMonitorRFC, CompoundDeltaMonitor monitor) {
		String method = "fillCacheMonitorRFC()";
		if (bePath) 
			location.entering(method);

		// Obtain overall statistics.
        DeltaMonitor globalDelta = monitor.getGlobalCounters();
        
        // Obtain cache region statistics.
        Collection regionDeltaCollection = monitor.getRegionCountersCollection();
        
		// Clears old rows and preallocates one row for the global entry plus one per region; the
		// writes below advance the row cursor with nextRow after each entry.
		sharedCacheMonitorRFC.clear();	
		sharedCacheMonitorRFC.appendRows(regionDeltaCollection.size() + 1);
        
		// Write the global cache statistics.
		setMonitorEntryRFC(sharedCacheMonitorRFC, globalDelta);
		sharedCacheMonitorRFC.nextRow();
        
		// Write the cache region statistics.
        DeltaMonitor[] monitors = (DeltaMonitor[])regionDeltaCollection.toArray(new DeltaMonitor[0]);
        // Sorts through DeltaMonitor.compareTo by application and region only. Rows for the same
        // application and region keep the order of the map's values view, since the object sort is
        // stable.
        Arrays.sort(monitors);
        for (int i = 0; i < monitors.length; i++) {
        	DeltaMonitor regionMonitor = monitors[i];
        	setMonitorEntryRFC(sharedCacheMonitorRFC, regionMonitor);
        	sharedCacheMonitorRFC.nextRow();
        }
		
		if (bePath)
			location.exiting(method);
	}

	/**
	 * Gets the compound monitor corresponding to the session data.
	 * @param sessionData
	 * @return CompoundDeltaMonitor currently associated with sessionData
	 */
	private CompoundDeltaMonitor getMonitor(SessionData sessionData) {
        // A session with no stored monitor gets a fresh empty one, which is saved only when
        // handleRequest0 reaches setMonitor.
        CompoundDeltaMonitor compoundMonitor = (CompoundDeltaMonitor)sessionData.getAttribute(MONITOR_ATTRIBUTE);
		if (compoundMonitor == null) {
			compoundMonitor = new CompoundDeltaMonitor();
		}
		return compoundMonitor;
	}
	
	/**
	 * Creates a new factory on each call rather than using the static one set by init0.
	 */
	private Monitor getGlobalCacheMonitor() throws Exception {
		CacheAdminFactory cacheAdminFactory = CacheAdminFactory.createFactory();
		return cacheAdminFactory.getGlobalCacheMonitor();
	}

	/**
	 * Returns the simulated data as Statistics and seeds the shared closure from initSimulation
	 * when it is empty. The shared form is a DeltaMonitor array; on later calls each element is
	 * converted back by getStatisticsFromDelta, which takes delta values and leaves cacheSize at
	 * 0.
	 */
	private Statistics[] getSharedSimulatedData() throws NotShareableException {
		Statistics[] statArray = null;
		MappableSharedClosure simulatedStatistics = SharingDomain.getSharingDomainByFullName(CONTROL_DOMAIN)
				.getMappableSharedClosure(SIMULATED_STATISTICS);
		DeltaMonitor[] sharedData = (DeltaMonitor[])simulatedStatistics.map();	
		if (sharedData == null) {
			statArray = initSimulation();
			sharedData = new DeltaMonitor[statArray.length];
			for (int i = 0; i < sharedData.length; i++) {
				sharedData[i] = getDeltaFromStatistics(statArray[i]);
			}
			simulatedStatistics.create(sharedData);
		} else {
			statArray = new Statistics[sharedData.length];
			for (int i = 0; i < sharedData.length; i++) {
				statArray[i] = getStatisticsFromDelta(sharedData[i]);
			}
		}
		return statArray;
	}
	
	/**
	 * Creates the shared closure if it is absent, otherwise updates each shared DeltaMonitor in
	 * place. The in-place path needs statArray in the same key order and at least as long as the
	 * shared array, since setCounters throws IllegalArgumentException on a key mismatch.
	 */
	private void setSharedSimulatedData(Statistics[] statArray) throws NotShareableException {
		MappableSharedClosure simulatedStatistics = SharingDomain.getSharingDomainByFullName(CONTROL_DOMAIN)
				.getMappableSharedClosure(SIMULATED_STATISTICS);
		DeltaMonitor[] sharedData = (DeltaMonitor[])simulatedStatistics.map();	
		if (sharedData == null) {
			sharedData = new DeltaMonitor[statArray.length];
			for (int i = 0; i < sharedData.length; i++) {
				sharedData[i] = getDeltaFromStatistics(statArray[i]);
			}
			simulatedStatistics.create(sharedData);
		} else {
			for (int i = 0; i < sharedData.length; i++) {
				sharedData[i].setCounters(statArray[i]);
			}
		}
	}

	private Monitor getCacheRegionMonitor(CacheRegionAdmin region) throws Exception {
		return region.getMonitor();
	}
	
	/**
	 * Builds a snapshot under the global key; region callers overwrite the three key fields
	 * afterwards. A null monitor yields a snapshot with every counter and the cache size at 0.
	 */
	private Statistics getStatistics(Monitor monitor) throws Exception {
		Statistics stat = new Statistics();
		stat.application = APPNAME_GLOBAL_MONITOR;
		stat.activationID = "";
		stat.region = "";
		if (monitor == null)
			return stat;
		  
		stat.cacheSize = monitor.getCurrentCacheSize();
		stat.gets = monitor.getTotalNumberOfGets();
		stat.hits = monitor.getSuccessfulNumberOfGets();
		stat.numSyncEvictions = monitor.getNumberOfOnPutEvictions();
		stat.numAsyncEvictions = monitor.getNumberOfBackgroundEvictions();
		stat.sizeSyncEvictions = monitor.getSizeOfOnPutEvictions();
		stat.sizeAsyncEvictions = monitor.getSizeOfBackgroundEvictions();
		return stat;
	}
	
	/**
	 * Copies the key and each counter's current delta rather than its running value; cacheSize
	 * stays 0.
	 */
	private Statistics getStatisticsFromDelta(DeltaMonitor delta) {
		Statistics stat = new Statistics();
		stat.application = delta.application;
		stat.region = delta.region;
		stat.activationID = delta.activationID;
		stat.gets = delta.gets.getDelta();
		stat.hits = delta.hits.getDelta();
		stat.numSyncEvictions = delta.numSyncEvictions.getDelta();
		stat.sizeSyncEvictions = delta.sizeSyncEvictions.getDelta();
		stat.numAsyncEvictions = delta.numAsyncEvictions.getDelta();
		stat.sizeAsyncEvictions = delta.sizeAsyncEvictions.getDelta();		
		return stat;
	}
	
	/**
	 * Returns null for null input. Otherwise it builds a monitor keyed like stat and loads stat's
	 * counters through setCounters, whose key check passes because the key was taken from stat.
	 */
	private DeltaMonitor getDeltaFromStatistics(Statistics stat) {
		if (stat == null)
			return null;
		DeltaMonitor delta = new DeltaMonitor(stat.application, stat.region, stat.activationID);
		delta.setCounters(stat);
		return delta;
	}

	/**
	 * Collects one snapshot per region of each activation from the app manager, keyed by the
	 * application name from the region metadata, the region name and the activation ID. Needs
	 * cacheAdminFactory set by init0; an activation with no regions adds nothing.
	 */
	private Statistics[] getRegionStatistics() throws Exception {
		AppManager appManager = AppManagerFactory.getInstance();
		Enumeration e =  appManager.enumActivations(true);
		Activation activation = null;
		LinkedList statList = new LinkedList();		
		while (e.hasMoreElements()) {
			activation = (Activation) e.nextElement();
			String actId = activation.getId();
			CacheAdmin admin = cacheAdminFactory.get(actId);
			Iterator it = admin.getRegionSet().iterator();
			Statistics regionStat = null;
			while (it.hasNext()) {
				String regionName = (String)it.next();
				CacheRegionAdmin region = admin.getRegion(regionName);
				ConfigurationStore.RegionMetaData meta = region.getRegionMetaData();
				regionStat = getStatistics(getCacheRegionMonitor(region));
				regionStat.application = meta.appName;
				regionStat.region = regionName;
				regionStat.activationID = actId;
				statList.add(regionStat);
			}
		}
		return (Statistics[])statList.toArray(new Statistics[statList.size()]);
	}

	/**
	 * A null monitor removes the session attribute rather than storing null.
	 */
	private void setMonitor(SessionData sessionData, CompoundDeltaMonitor monitor) {
		if (monitor != null) {
			sessionData.setAttribute(MONITOR_ATTRIBUTE, monitor);
		} else {
			sessionData.removeAttribute(MONITOR_ATTRIBUTE);
		}
	}
	
	/**
	 * Loads current statistics into compoundMonitor, live or simulated depending on the shared
	 * test-mode flag, and returns the same instance. Region monitors are added or updated by key;
	 * one seen earlier but absent now stays in the map with its old values.
	 */
	private CompoundDeltaMonitor setMonitorData(CompoundDeltaMonitor compoundMonitor) throws Exception {
		Statistics globalStat = null;
		Statistics[] regions = null;
		
		if (!testModeState.get()) {
			globalStat = getStatistics(getGlobalCacheMonitor());
			regions = getRegionStatistics();
		} else {
			Statistics[] simulatedStat = simulateMonitor();
			globalStat = simulatedStat[0];
			// Simulated deltas carry no cache size, so a fixed 10 MB is used; setCacheSizeRFC
			// reports it as 10.
			globalStat.cacheSize = 10 * 1024*1024;
			// Index 0 of the simulated array is the global entry and the rest are regions, so the
			// six seeded entries yield five regions.
			regions = new Statistics[simulatedStat.length - 1];
			for (int i = 0; i < regions.length; i++) {
				regions[i] = simulatedStat[i + 1];
			}
		}
		
		compoundMonitor.setCacheSize(globalStat.cacheSize);
		compoundMonitor.setGlobalCounters(globalStat);
		for (int i = 0; i < regions.length; i++) {
			compoundMonitor.setRegionCounters(regions[i]);
		}
		return compoundMonitor;
	}
	
	/**
	 * Builds the seed data: index 0 is the global entry and indexes 1 to 5 are fixed regions of
	 * two applications. Region 11 of Test 1 appears under activations 1 and 33, giving two
	 * distinct keys.
	 */
	private Statistics[] initSimulation() {
		String method = "initSimulation()";
		if (bePath) 
			location.entering(method);
		
		Statistics globalStat = new Statistics();
		globalStat.cacheSize = 10 * 1024*1024;
		globalStat.application = "&_GLOBAL";
		globalStat.region = "";
		globalStat.activationID = "";
		Statistics[] regionStat = new Statistics[6];
		regionStat[0] = globalStat;
		for (int i = 1; i < regionStat.length; i++) {
			regionStat[i] = new Statistics();
		}

		regionStat[1].application = "Test 1";
		regionStat[1].region = "Region 11";
		regionStat[1].activationID = "1";
		regionStat[1].gets = 4711;
		regionStat[1].hits = 670;
		regionStat[1].numSyncEvictions = 1000;
		regionStat[1].sizeSyncEvictions = 10480078;
		regionStat[1].numAsyncEvictions = 300;
		regionStat[1].sizeAsyncEvictions = 4121723;
		
		regionStat[2].application = "Test 1";
		regionStat[2].region = "Region 12";
		regionStat[2].activationID = "1";
		regionStat[2].gets = 4712;
		regionStat[2].hits = 718;
		regionStat[2].numSyncEvictions = 1001;
		regionStat[2].sizeSyncEvictions = 10477005;
		regionStat[2].numAsyncEvictions = 301;
		regionStat[2].sizeAsyncEvictions = 4122747;
		
		regionStat[3].application = "Test 1";
		regionStat[3].region = "Region 11";
		regionStat[3].activationID = "33";
		regionStat[3].gets = 123456;
		regionStat[3].hits = 24691;
		regionStat[3].numSyncEvictions = 123456;
		regionStat[3].sizeSyncEvictions = 0; 
		regionStat[3].numAsyncEvictions = 0;
		regionStat[3].sizeAsyncEvictions = 0;
		
		regionStat[4].application = "Test 2";
		regionStat[4].region = "Region 21";
		regionStat[4].activationID = "15";
		regionStat[4].gets = 10 * 1000;
		regionStat[4].hits = 1000*10 - 10;
		regionStat[4].numSyncEvictions = 150;
		regionStat[4].sizeSyncEvictions = 10228180;
		regionStat[4].numAsyncEvictions = 700;
		regionStat[4].sizeAsyncEvictions = 2800;
		
		regionStat[5].application = "Test 2";
		regionStat[5].region = "Region 22";
		regionStat[5].activationID = "25";
		regionStat[5].gets = 20 * 1000;
		regionStat[5].hits = 1000*20 - 4086;
		regionStat[5].numSyncEvictions = 350;
		regionStat[5].sizeSyncEvictions = 7156173;
		regionStat[5].numAsyncEvictions = 888;
		regionStat[5].sizeAsyncEvictions = 3552;
		
		// Makes each global counter the sum of the regions: gets 4711 + 4712 + 123456 + 10000 +
		// 20000 = 162879, and hits 670 + 718 + 24691 + 9990 + 15914 = 51983.
		for (int i = 1; i < regionStat.length; i++) {
			globalStat.gets += regionStat[i].gets;
			globalStat.hits += regionStat[i].hits;
			globalStat.numSyncEvictions += regionStat[i].numSyncEvictions;
			globalStat.sizeSyncEvictions += regionStat[i].sizeSyncEvictions;
			globalStat.numAsyncEvictions += regionStat[i].numAsyncEvictions;
			globalStat.sizeAsyncEvictions += regionStat[i].sizeAsyncEvictions;
		}
		
		if (bePath)
			location.exiting(method);
		
		return regionStat;
	}
	
	/**
	 * Advances the shared simulated data by random increments and stores it back, so consecutive
	 * calls see growing values.
	 */
	private Statistics[] simulateMonitor() throws NotShareableException {
		Statistics[] statArray = getSharedSimulatedData();
		
		// With regions present, the global counters are cleared so the loop below can rebuild them
		// as the sum of the updated regions; with only a global entry, it is incremented directly.
		if (statArray.length > 1) {
			statArray[0].gets = statArray[0].hits = statArray[0].numSyncEvictions = statArray[0].sizeSyncEvictions = statArray[0].numAsyncEvictions = statArray[0].sizeAsyncEvictions = 0;
		} else {
			long gets = Math.round(Math.random() * 3000);
			statArray[0].gets += gets;
			statArray[0].hits += Math.round(Math.random() * gets);
			statArray[0].numSyncEvictions += Math.round(Math.random() * 1000);
			statArray[0].sizeSyncEvictions += Math.round(Math.random() * 5000);
			statArray[0].numAsyncEvictions += Math.round(Math.random() * 700);
			statArray[0].sizeAsyncEvictions += Math.round(Math.random() * 5000);
		}
		for (int i = 1; i < statArray.length; i++) {
			// Each region's gets grows by 0 to 3000 and its hits by at most that same increment,
			// so hits never pass gets when they did not before.
			long gets = Math.round(Math.random() * 3000);
			statArray[i].gets += gets;
			statArray[0].gets += statArray[i].gets;
			statArray[i].hits += Math.round(Math.random() * gets);
			statArray[0].hits += statArray[i].hits;
			statArray[i].numSyncEvictions += Math.round(Math.random() * 1000);
			statArray[0].numSyncEvictions += statArray[i].numSyncEvictions;
			statArray[i].sizeSyncEvictions += Math.round(Math.random() * 5000);
			statArray[0].sizeSyncEvictions += statArray[i].sizeSyncEvictions;
			statArray[i].numAsyncEvictions += Math.round(Math.random() * 700);
			statArray[0].numAsyncEvictions += statArray[i].numAsyncEvictions;
			statArray[i].sizeAsyncEvictions += Math.round(Math.random() * 5000);
			statArray[0].sizeAsyncEvictions += statArray[i].sizeAsyncEvictions;
		}
		
		// Writing back lets the next call, in this or another session, continue from these values.
		setSharedSimulatedData(statArray);
		return statArray;
	}
	
	/**
	 * Joins the parts with '/': Test 1, Region 11 and 33 give "Test 1/Region 11/33"; a null part
	 * appears as the text null.
	 */
	private static String getKey(String application, String region, String activationID) {
		return new StringBuffer(128)
				.append(application).append('/')
				.append(region).append('/')
				.append(activationID)
				.substring(0);
	}
	
	/**
	 * Bean class which stores the global cache statistics data as well as the data
	 * for each application+region+activation combination.
	 *
	 */
	private static class CompoundDeltaMonitor implements Serializable {
		
        /**
         * Serializable, like DeltaMonitor, and kept as a session attribute between calls;
         * cacheSize is in bytes, and region monitors are keyed by getKey.
         */
        private static final long serialVersionUID = -6447824791296730341L;
		private long cacheSize = 0;
		private DeltaMonitor globalMonitor = new DeltaMonitor(APPNAME_GLOBAL_MONITOR, "", "");
		private Map regionCounterMap = new HashMap(100);
		
		void setCacheSize(long size) {
			cacheSize = size;
		}
		
		void setGlobalCounters(Statistics stat) {
			globalMonitor.setCounters(stat);
		}
		
		/**
		 * Creates a region monitor the first time its key appears, then updates it; the new
		 * monitor takes its key from stat, so setCounters' key check passes.
		 */
		void setRegionCounters(Statistics stat) {
			String key = getKey(stat.application, stat.region, stat.activationID);
			DeltaMonitor regionMonitor = (DeltaMonitor)regionCounterMap.get(key);
			if (regionMonitor == null) {
				regionMonitor = new DeltaMonitor(stat.application, stat.region, stat.activationID);
				regionCounterMap.put(key, regionMonitor);
			}
			regionMonitor.setCounters(stat);
		}
		
		long getCacheSize() {
			return cacheSize;
		}
		
		DeltaMonitor getGlobalCounters() {
			return globalMonitor;
		}
		
		DeltaMonitor getRegionCounters(String application, String region, String activationID) {
			String key = getKey(application, region, activationID);
			return (DeltaMonitor)regionCounterMap.get(key);
		}
		
		/**
		 * Returns the map's live values view; fillCacheMonitorRFC copies it into an array before
		 * sorting.
		 */
		Collection getRegionCountersCollection() {
			return regionCounterMap.values();
		}
		
		/**
		 * Resets the delta values of the global and of all region monitors.
		 * @return this monitor for successive call
		 */
		CompoundDeltaMonitor reset() {
			// Each DeltaMonitor re-initialises its counters from running value plus delta; the
			// region map itself is unchanged.
			globalMonitor.reset();
			Iterator it = regionCounterMap.values().iterator();
			while (it.hasNext()) {
				DeltaMonitor regionMonitor = (DeltaMonitor)it.next();
				regionMonitor.reset();
			}
			return this;
		}
		
		CompoundDeltaMonitor init() {
			// One zero snapshot is reused, its key fields switched to each monitor's key before
			// init, because DeltaMonitor.init rejects a mismatched key.
			Statistics zeroStat = new Statistics();
			zeroStat.application = globalMonitor.application;
			zeroStat.region = globalMonitor.region;
			zeroStat.activationID = globalMonitor.activationID;
			globalMonitor.init(zeroStat);
			Iterator it = regionCounterMap.values().iterator();
			while (it.hasNext()) {
				DeltaMonitor regionMonitor = (DeltaMonitor)it.next();
				zeroStat.application = regionMonitor.application;
				zeroStat.region = regionMonitor.region;
				zeroStat.activationID = regionMonitor.activationID;
				regionMonitor.init(zeroStat);
			}
			return this;
		}
		
		/**
		 * Like setRegionCounters but initialises each monitor from the given values;
		 * globalStatistics must carry the global key or init throws IllegalArgumentException.
		 */
		CompoundDeltaMonitor init(Statistics globalStatistics, Statistics[] regionStatistics) {
			globalMonitor.init(globalStatistics);
			for (int i = 0; i < regionStatistics.length; i++) {
				String key = getKey(regionStatistics[i].application, regionStatistics[i].region, regionStatistics[i].activationID);
				DeltaMonitor regionMonitor = (DeltaMonitor)regionCounterMap.get(key);
				if (regionMonitor == null) {
					regionMonitor = new DeltaMonitor(regionStatistics[i].application, regionStatistics[i].region, regionStatistics[i].activationID);
					regionCounterMap.put(key, regionMonitor);
				}
				regionMonitor.init(regionStatistics[i]);
			}
			return this;
		}
	}

	/**
	 * Bean class which stores all cache statistics and delta data associated with the monitored operation
	 * of one region.
	 *
	 */
	private static class DeltaMonitor implements Serializable, Comparable {
		
        /**
         * The three key fields are fixed at construction; the six DeltaCounters each hold a
         * running value and a delta.
         */
        private static final long serialVersionUID = -5446652782583582331L;
		final String application;
		final String region;
		final String activationID;
		final DeltaCounter gets = new DeltaCounter();
		final DeltaCounter hits = new DeltaCounter();
		final DeltaCounter numSyncEvictions = new DeltaCounter();
		final DeltaCounter numAsyncEvictions = new DeltaCounter();
		final DeltaCounter sizeSyncEvictions = new DeltaCounter();
		final DeltaCounter sizeAsyncEvictions = new DeltaCounter();

		DeltaMonitor(String application, String region, String activatioID) {
			this.application = application;
			this.region = region;
			this.activationID = activatioID;
		}
		
		/**
		 * Sets new statistics, also computing and storing the corresponding Delta values.
		 * @param stat the new statistics 
		 */
		void setCounters(Statistics stat) {
			
			// A snapshot for another key throws IllegalArgumentException, so one monitor never
			// mixes data of two regions.
			if (!keyEquals(stat))
				throw new IllegalArgumentException("DeltaMonitor: Wrong statistics member key!");

			setCountersNoCheck(stat);
		}
		
		/**
		 * Re-initialises each counter at its running value plus its current delta.
		 */
		void reset() {
			//todo: how to handle the overflow?
			gets.init(gets.getCounter() + gets.getDelta());
			hits.init(hits.getCounter() + hits.getDelta());
			numSyncEvictions.init(numSyncEvictions.getCounter() + numSyncEvictions.getDelta());
			numAsyncEvictions.init(numAsyncEvictions.getCounter() + numAsyncEvictions.getDelta());
			sizeSyncEvictions.init(sizeSyncEvictions.getCounter() + sizeSyncEvictions.getDelta());
			sizeAsyncEvictions.init(sizeAsyncEvictions.getCounter() + sizeAsyncEvictions.getDelta());
		}
		
		/**
		 * The key check runs first, so a mismatched stat changes nothing; otherwise every counter
		 * goes back to 0 and stat is applied as the first update.
		 */
		void init(Statistics stat) {
			if (!keyEquals(stat))
				throw new IllegalArgumentException("DeltaMonitor: Wrong statistics member key!");

			gets.init(0);
			hits.init(0);
			numSyncEvictions.init(0);
			numAsyncEvictions.init(0);
			sizeSyncEvictions.init(0);
			sizeAsyncEvictions.init(0);
			setCountersNoCheck(stat);
		}
		
		/**
		 * Passes each snapshot value to DeltaCounter.getDelta with false; the returned delta is
		 * discarded, and only the counter's stored state is kept.
		 */
		private void setCountersNoCheck(Statistics stat) {
			gets.getDelta(stat.gets, false);
			hits.getDelta(stat.hits, false);
			numSyncEvictions.getDelta(stat.numSyncEvictions, false);
			numAsyncEvictions.getDelta(stat.numAsyncEvictions, false);
			sizeSyncEvictions.getDelta(stat.sizeSyncEvictions, false);
			sizeAsyncEvictions.getDelta(stat.sizeAsyncEvictions, false);
		}
		
		/**
		 * Null-safe key comparison; two null fields count as equal.
		 */
		private boolean keyEquals(Statistics stat) {
			boolean appResult = application != null ? application.equals(stat.application) : stat.application == null;
			boolean regResult = region != null ? region.equals(stat.region) : stat.region == null;
			boolean actResult = activationID != null ? activationID.equals(stat.activationID) : stat.activationID == null;
			return appResult && regResult && actResult;
		}
		
		/**
		 * Orders by application followed directly by region, with a null application as a single
		 * space. Activation ID is ignored, so Test 1 with Region 11 under activations 1 and 33
		 * compare equal.
		 */
		public int compareTo(Object obj) {
			DeltaMonitor that = (DeltaMonitor)obj;
			String thisName = (application == null ? " " : application) + region;
			String thatName = (that.application == null ? " " : that.application) + that.region;
			return thisName.compareTo(thatName);
		}
	}
	
	private static class Statistics {
		/**
		 * Plain snapshot of one key's counters; setMonitorData reads cacheSize only from the
		 * global entry.
		 */
		String application = null;
		String region = null;
		String activationID = null;
		long cacheSize = 0;
		long gets = 0;
		long hits = 0;
		long numSyncEvictions = 0;
		long numAsyncEvictions = 0;
		long sizeSyncEvictions = 0;
		long sizeAsyncEvictions = 0;
	}
}
