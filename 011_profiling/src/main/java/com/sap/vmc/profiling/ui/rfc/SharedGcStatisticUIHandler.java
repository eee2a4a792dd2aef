package com.sap.vmc.profiling.ui.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.logging.Location;
import com.sap.vmc.profiling.store.ProfilingSession;
import com.sap.vmc.profiling.store.SharedGcStatisticEvaluation;
import com.sap.vmc.profiling.store.SharedGcStatisticEvaluation.Numbers;
import com.sap.vmc.profiling.store.SharedGcStatisticEvaluation.SharedGcWrapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ListIterator;

/**
 * Handler implementation for the RFC request to retrieve data on
 * Shared GC statistic. 
 * 
 * Note that all numbers inside are displayed as integer; larger values are
 * capped at Integer.MAX_VALUE.
 */
public class SharedGcStatisticUIHandler implements Handler {

	/**
	 * Produces fourteen digits from year down to second with no separators, in the JVM default
	 * time zone. numbers.timestamp is read as milliseconds since the epoch through Date.
	 */
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
	
	private static final String IMP_PROF_SESSION_DIR = "SESSION_DIR";
	private static final String IMP_GC_NR = "GC_NR";
	private static final String EXP_SGC_LIST = "SGC_LIST";
	
	private static final String RES_NR = "NR"; 
	private static final String RES_REASON = "REASON"; 
	private static final String RES_TIMESTAMP = "TIMESTAMP"; 
	private static final String RES_RP_DURATION = "RP_DURATION"; 
	private static final String RES_RP_CPU_TIME = "RP_CPU_TIME"; 
	private static final String RES_RP_PAGE_FAULTS = "RP_PAGE_FAULTS"; 
	private static final String RES_RP_GAIN = "RP_GAIN"; 
	private static final String RES_RI_LOADERS = "RI_LOADERS"; 
	private static final String RES_RI_LOADERS_TOTAL = "RI_LOADERS_TOTAL"; 
	private static final String RES_RI_CLASSES = "RI_CLASSES"; 
	private static final String RES_RI_CLASSES_TOTAL = "RI_CLASSES_TOTAL"; 
	private static final String RES_RI_CLOSURES = "RI_CLOSURES"; 
	/**
	 * The table field for the closure total is spelled RI_CLOSURES_TOTL. The export table must
	 * define it under exactly that name.
	 */
	private static final String RES_RI_CLOSURES_TOTAL = "RI_CLOSURES_TOTL"; 
	private static final String RES_RI_STRINGS = "RI_STRINGS"; 
	private static final String RES_RI_STRINGS_TOTAL = "RI_STRINGS_TOTAL"; 
	private static final String RES_RI_LOCKS = "RI_LOCKS"; 
	private static final String RES_RI_LOCKS_TOTAL = "RI_LOCKS_TOTAL"; 
	private static final String RES_CLS_BEFORE = "CLS_BEFORE"; 
	private static final String RES_CLS_AFTER = "CLS_AFTER"; 
	private static final String RES_DATA_BEFORE = "DATA_BEFORE"; 
	private static final String RES_DATA_AFTER = "DATA_AFTER"; 
	private static final String RES_WL_BEFORE = "WL_BEFORE"; 
	private static final String RES_WL_AFTER = "WL_AFTER"; 
	private static final String RES_WL_CYCLES = "WL_CYCLES"; 
	
	private Location loc = Location.getLocation(this);
	
	public void init(HandlerContext context) throws HandlerAbortException {
		// nothing to do
	}

	public void destroy() {
		// nothing to do
	}

	/**
	 * Evaluates VM Monitor trace files. <br>
	 * The systems parameters
	 * under consideration are: <br>
	 *  - {@link #IMP_PROF_SESSION_DIR IMP_PROF_SESSION_DIR} <br>
	 *  	{@link String} containing the directory of the session that is being evaluated <br>
	 *  - {@link #IMP_GC_NR IMP_GC_NR} <br>
	 *  	{@link int} Evaluate the GC with the given nr, use -1 if all GCs should be evaluated<br><br>
	 *  
	 * Results: (table parameter)<br> 
	 * SGC_LIST (list of GCs), with row entry format of <br>
	 * 		{@link RES_NR} : {@link Integer}, Id of the GC (nr)<br>
	 * 		{@link RES_REASON} : {@link String}, Reason for this GC <br>
	 * 		{@link RES_TIMESTAMP} : {@link String}, Timestamp of the GC. Format is yyyyMMddHHmmss <br>
	 * 		{@link RES_RP_DURATION} : {@link Integer}, Duration of this GC run <br>
	 * 		{@link RES_RP_CPU_TIME} : {@link Integer}, CPU Time used for this GC run <br>
	 * 		{@link RES_RP_PAGE_FAULTS} : {@link Integer}, Number of Page Faults during this GC run <br>
	 * 		{@link RES_RP_GAIN} : {@link Integer}, Sum of (bytes of Shared Classes + bytes of shared data) before - after GC run <br>
	 * 		{@link RES_RI_LOADERS} : {@link Integer}, Number of reclaimed class loaders <br>
	 * 		{@link RES_RI_LOADERS_TOTAL} : {@link Integer}, total number of class loaders <br>
	 * 		{@link RES_RI_CLASSES} : {@link Integer}, Number of reclaimed classes <br>
	 * 		{@link RES_RI_CLASSES_TOTAL} : {@link Integer}, total number of classes <br>
	 * 		{@link RES_RI_CLOSURES} : {@link Integer}, Number of reclaimed closures <br>
	 * 		{@link RES_RI_CLOSURES_TOTAL} : {@link Integer}, total number of closures <br>
	 * 		{@link RES_RI_STRINGS} : {@link Integer}, Number of reclaimed strings  <br>
	 * 		{@link RES_RI_STRINGS_TOTAL} : {@link Integer}, total number of strings <br>
	 * 		{@link RES_RI_LOCKS} : {@link Integer}, Number of reclaimed locks <br>
	 * 		{@link RES_RI_LOCKS_TOTAL} : {@link Integer}, total number of locks <br>
	 * 		{@link RES_CLS_BEFORE} : {@link Integer}, bytes of Shared Classes before this GC run <br>
	 * 		{@link RES_CLS_AFTER} : {@link Integer}, bytes of Shared Classes after this GC run <br>
	 * 		{@link RES_DATA_BEFORE} : {@link Integer}, bytes of Shared data before this GC run <br>
	 * 		{@link RES_DATA_AFTER} : {@link Integer}, bytes of Shared data after this GC run <br>
	 * 		{@link RES_WL_BEFORE} : {@link Integer}, water level before this GC run <br>
	 * 		{@link RES_WL_AFTER} : {@link Integer}, water level after this GC run <br>
	 * 		{@link RES_WL_CYCLES} : {@link Integer}, water level cycles <br>
	 */
	public void handleRequest(Call functionCall) throws AbapException, HandlerAbortException {
		boolean path = loc.bePath();
		// Debug output depends on path tracing. If path tracing is off, debug stays off whatever
		// its own level is.
		boolean debug = path && loc.beDebug();
		if (path) loc.entering("handleRequest");
		
		JCoParameterList imports = functionCall.getCallDescription().getImportParameterList();
		JCoParameterList exports = functionCall.getCallDescription().getExportParameterList();
		
		String sessionDir = imports.getString(IMP_PROF_SESSION_DIR);
		// A missing session directory ends the call with a NullPointerException whose message
		// reads SESSION_DIR=null.
		if (sessionDir == null) { throw new NullPointerException(IMP_PROF_SESSION_DIR + "=" + sessionDir); } 
		if (debug) loc.debugT("Evaluating profiling session in dir \"" + sessionDir + "\""); 
		
		int gcNr = imports.getInt(IMP_GC_NR);
		JCoTable resultTable = exports.getTable(EXP_SGC_LIST);
		
		ProfilingSession pSession = new ProfilingSession(sessionDir);
		SharedGcStatisticEvaluation evaluation = null;
		try {
			if (path) loc.pathT("Getting GC Statistic info for GC nr " + gcNr);
			evaluation = SharedGcStatisticEvaluation.evaluate(pSession);
		} catch(IOException ioe) {
			loc.catching(ioe);
			loc.errorT("Could not evaluate Shared GC Statistic of profiling session " + pSession.getDirectory());
			ioe.printStackTrace();
		}
		// An IOException above leaves evaluation null. The call then returns without appending any
		// rows, and the exiting trace is not written.
		if (evaluation == null) {
			if (debug) loc.debugT("No evaluation of Shared GC statistics");
			return;
		}
		fillResultTable(evaluation, gcNr, resultTable);		
		if (path) loc.exiting("handleRequest");
	}
	
	private void fillResultTable(SharedGcStatisticEvaluation evaluation, int gcNr, JCoTable resultTab) {
		assert (resultTab != null);
		ArrayList<SGC_Result> results = collectSGCs(evaluation);
		ArrayList<SGC_Result> subresults = null;
		// -1 selects every GC. Any other number keeps at most the first GC whose nr matches. A
		// number that matches nothing adds no rows to the table.
		if (gcNr == -1) {
			subresults = results;
		} else {
			subresults = new ArrayList<SGC_Result>(1);
			SGC_Result result = findSGC(results, gcNr);
			if (result != null)
				subresults.add(result);
		}
		
		if (subresults != null) {
			for (int i = 0; i < subresults.size(); i++) {
				SGC_Result result = subresults.get(i);
				
				// Each GC gets exactly one row, and every column is filled from the snapshot built
				// in SGC_Result.
				resultTab.appendRow();
				resultTab.setValue(RES_NR, result.nr);
				resultTab.setValue(RES_REASON, result.reason);
				resultTab.setValue(RES_TIMESTAMP, result.timestamp);
				resultTab.setValue(RES_RP_DURATION, result.rp_duration);
				resultTab.setValue(RES_RP_CPU_TIME, result.rp_cpu_time);
				resultTab.setValue(RES_RP_PAGE_FAULTS, result.rp_page_faults);
				resultTab.setValue(RES_RP_GAIN, result.rp_gain);
				resultTab.setValue(RES_RI_LOADERS, result.ri_loaders);
				resultTab.setValue(RES_RI_LOADERS_TOTAL, result.ri_loaders_total);
				resultTab.setValue(RES_RI_CLASSES, result.ri_classes);
				resultTab.setValue(RES_RI_CLASSES_TOTAL, result.ri_classes_total);
				resultTab.setValue(RES_RI_CLOSURES, result.ri_closures);
				resultTab.setValue(RES_RI_CLOSURES_TOTAL, result.ri_closures_total);
				resultTab.setValue(RES_RI_STRINGS, result.ri_strings);
				resultTab.setValue(RES_RI_STRINGS_TOTAL, result.ri_strings_total);
				resultTab.setValue(RES_RI_LOCKS, result.ri_locks);
				resultTab.setValue(RES_RI_LOCKS_TOTAL, result.ri_locks_total);
				resultTab.setValue(RES_CLS_BEFORE, result.cls_before);
				resultTab.setValue(RES_CLS_AFTER, result.cls_after);
				resultTab.setValue(RES_DATA_BEFORE, result.data_before);
				resultTab.setValue(RES_DATA_AFTER, result.data_after);
				resultTab.setValue(RES_WL_BEFORE, result.wl_before);
				resultTab.setValue(RES_WL_AFTER, result.wl_after);
				resultTab.setValue(RES_WL_CYCLES, result.wl_cycles);
			}
		}
	}
	
	private ArrayList<SGC_Result> collectSGCs(SharedGcStatisticEvaluation evaluation) {
		assert(evaluation != null && evaluation.sharedGcs != null);
		ArrayList<SGC_Result> results = new ArrayList<SGC_Result>();
		// Results keep the order of evaluation.sharedGcs, and that order is the order of the table
		// rows.
		for (SharedGcWrapper gcwrap : evaluation.sharedGcs) {
			results.add(new SGC_Result(gcwrap));
		}
		return results;
	}
	
	private SGC_Result findSGC(ArrayList<SGC_Result> results, int gcNr) {
		assert(results != null);
		ListIterator<SGC_Result> iterator = results.listIterator();
		while (iterator.hasNext()) {
			SGC_Result result = iterator.next();
			// nr has already been capped by long2int when the entry was built. The first match
			// wins.
			if (result.nr == gcNr) {
				return result;
			}
		}
		return null;
	}
     
    /**
     * Clamps only the upper end. Values up to Integer.MAX_VALUE pass through unchanged and larger
     * ones become it, e.g. 3000000000L becomes 2147483647.
     */
    private static int long2int(long v) {
    	return (v > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int)v;
    }
    
    /**
     * The cast truncates toward zero, so 87.9 becomes 87 and 0.75 becomes 0. By Java cast rules
     * NaN becomes 0. Values above Integer.MAX_VALUE are clamped to it.
     */
    private static int double2int(double v) {
    	return (v > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int)v;
    }
    
	// internal class that represents one SGC entry
	private class SGC_Result {
		 public int nr;
		 public String reason; 
		 public String timestamp; 
		 public int rp_duration; 
		 public int rp_cpu_time; 
		 public int rp_page_faults; 
		 public int rp_gain; 
		 public int ri_loaders; 
		 public int ri_loaders_total; 
		 public int ri_classes; 
		 public int ri_classes_total; 
		 public int ri_closures; 
		 public int ri_closures_total; 
		 public int ri_strings; 
		 public int ri_strings_total; 
		 public int ri_locks; 
		 public int ri_locks_total; 
		 public int cls_before; 
		 public int cls_after; 
		 public int data_before; 
		 public int data_after; 
		 public int wl_before; 
		 public int wl_after; 
		 public int wl_cycles; 
		 
		protected SGC_Result(SharedGcWrapper gc) {
			assert (gc != null && gc.numbers != null && gc.event.vmInfo != null);
			Numbers numbers = gc.numbers;
			this.nr = long2int(numbers.gcNr);
			this.reason = numbers.reason;
			this.timestamp = TIME_FORMAT.format(new Date(numbers.timestamp));
			this.rp_duration = long2int(numbers.duration);
			this.rp_cpu_time = long2int(numbers.cpuTime);
			this.rp_page_faults = long2int(numbers.pageFaults);
			// The gain is the combined shrink of shared classes and shared data. For example,
			// classes 1000 to 600 and data 500 to 300 give 400 + 200 = 600. If the memory grew,
			// the sum is negative and passes through long2int unchanged. The subtraction runs on
			// the raw longs, not on the capped fields.
			this.rp_gain = long2int((numbers.bytesSharedClassesBeforeGC - numbers.bytesSharedClassesAfterGC) + (numbers.bytesSharedDataBeforeGC - numbers.bytesSharedDataAfterGC));
			this.ri_loaders = long2int(numbers.reclaimedClassLoaders);
			this.ri_loaders_total = long2int(numbers.nrOfSharedClassLoaders);
			this.ri_classes = long2int(numbers.reclaimedClasses);
			this.ri_classes_total = long2int(numbers.nrOfSharedClasses);
			this.ri_closures = long2int(numbers.reclaimedMappableSharedClosureVersions);
			this.ri_closures_total = long2int(numbers.nrOfMappableSharedClosureVersions);
			this.ri_strings = long2int(numbers.reclaimedSharedInternedStrings);
			this.ri_strings_total = long2int(numbers.nrOfSharedInternedStrings);
			this.ri_locks = long2int(numbers.reclaimedSharedLocks);
			this.ri_locks_total = long2int(numbers.nrOfSharedLocks);
			this.cls_before = long2int(numbers.bytesSharedClassesBeforeGC);
			this.cls_after = long2int(numbers.bytesSharedClassesAfterGC);
			this.data_before = long2int(numbers.bytesSharedDataBeforeGC);
			this.data_after = long2int(numbers.bytesSharedDataAfterGC);
			this.wl_before = double2int(numbers.waterLevelBeforeGC);
			this.wl_after = double2int(numbers.waterLevelAfterGC);
			// Assigned without conversion, so this is the one counter that does not go through
			// long2int.
			this.wl_cycles = numbers.exceedCounter;
		}        
	}
}
