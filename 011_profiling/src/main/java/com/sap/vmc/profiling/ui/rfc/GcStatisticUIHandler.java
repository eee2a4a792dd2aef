/*
 * Answers an RFC request for garbage-collection statistics of a profiling session. handleRequest
 * reads the session directory and a GC number from the import parameters, evaluates the session
 * through GcStatisticEvaluation, and hands the result to fillResultTable. fillResultTable turns
 * every evaluated GC into an LGC_Result through collectLGCs. It keeps all of them when the number
 * is -1, or otherwise only the one found by findLGC, and writes one row per kept result into the
 * LGC_LIST export table. LGC_Result passes the long counters through long2int, so values too large
 * for int are capped instead of wrapped.
 */
package com.sap.vmc.profiling.ui.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.logging.Location;
import com.sap.vmc.profiling.store.GcStatisticEvaluation;
import com.sap.vmc.profiling.store.ProfilingSession;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.ListIterator;

public class GcStatisticUIHandler implements Handler {

	/**
	 * Shared by every LGC_Result to turn the GC timestamp into a 14-digit string in the default
	 * time zone, from year down to seconds, so that sorting the strings also sorts them by time.
	 */
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	/**
	 * Required import parameter; handleRequest fails at once when it is null.
	 */
	private static final String IMP_PROF_SESSION_DIR = "SESSION_DIR";

	/**
	 * Import parameter that selects a single GC by number, or all GCs when it is -1.
	 */
	private static final String IMP_GC_NR = "GC_NR";

	/**
	 * Export table that receives one row per selected GC; each RES_ constant below names a column
	 * of that table, and fillResultTable sets that column by name.
	 */
	private static final String EXP_LGC_LIST = "LGC_LIST";

	private static final String RES_VM = "VM";

	private static final String RES_NR = "NR";

	private static final String RES_TYPE = "TYPE";

	private static final String RES_REASON = "REASON";

	private static final String RES_GOAL = "GOAL";

	private static final String RES_DURATION = "DURATION";

	private static final String RES_CPU_TIME = "CPU_TIME";

	private static final String RES_PAGE_FAULTS = "PAGE_FAULTS";

	private static final String RES_TIMESTAMP = "TIMESTAMP";

	private static final String RES_FULL_GCS = "FULL_GCS";

	private static final String RES_YG_DURATION = "YG_DURATION";

	private static final String RES_YG_SIZE = "YG_SIZE";

	private static final String RES_YG_BEFORE = "YG_BEFORE";

	private static final String RES_YG_AFTER = "YG_AFTER";

	private static final String RES_YG_PROMOTED = "YG_PROMOTED";

	private static final String RES_YG_FAILED = "YG_FAILED";

	private static final String RES_OG_DURATION = "OG_DURATION";

	private static final String RES_OG_MAX_SIZE = "OG_MAX_SIZE";

	private static final String RES_OG_BEFORE = "OG_BEFORE";

	private static final String RES_OG_AFTER = "OG_AFTER";

	private static final String RES_OG_MEM_BEFORE = "OG_MEM_BEFORE";

	private static final String RES_OG_MEM_AFTER = "OG_MEM_AFTER";

	private static final String RES_CLS_NON_ARRAY = "CLS_NON_ARRAY";

	private static final String RES_CLS_ARRAY = "CLS_ARRAY";

	private static final String RES_CLS_BEFORE = "CLS_BEFORE";

	private static final String RES_CLS_AFTER = "CLS_AFTER";

	private static final String RES_CLS_UNLOADED = "CLS_UNLOADED";

	private static final String RES_SREF_FOUND = "SREF_FOUND";

	private static final String RES_SREF_ENQUEUED = "SREF_ENQUEUED";

	private static final String RES_SREF_IN_QUEUE = "SREF_IN_QUEUE";

	private static final String RES_SREF_CLEARED = "SREF_CLEARED";

	private static final String RES_SREF_NOT_CLEARED = "SREF_NOT_CLEARED";

	private static final String RES_WREF_FOUND = "WREF_FOUND";

	private static final String RES_WREF_ENQUEUED = "WREF_ENQUEUED";

	private static final String RES_WREF_IN_QUEUE = "WREF_IN_QUEUE";

	private static final String RES_WREF_DEAD = "WREF_DEAD";

	private static final String RES_PREF_FOUND = "PREF_FOUND";

	private static final String RES_PREF_ENQUEUED = "PREF_ENQUEUED";

	private static final String RES_PREF_IN_QUEUE = "PREF_IN_QUEUE";

	private static final String RES_FREF_FOUND = "FREF_FOUND";

	private static final String RES_FREF_ENQUEUED = "FREF_ENQUEUED";

	private static final String RES_FREF_IN_QUEUE = "FREF_IN_QUEUE";

	/**
	 * Logger for the entry and exit trace, the debug messages and the error report when evaluation
	 * fails.
	 */
	private Location loc = Location.getLocation(this);

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.vmc.RFCContainer.Handler#init(com.sap.vmc.RFCContainer.HandlerContext)
	 */
	public void init(HandlerContext context) throws HandlerAbortException {

	}

	/**
	 * @see com.sap.vmc.RFCContainer.Handler#destroy()
	 */
	public void destroy() {

	}

	/**
	 * @throws AbapException
	 * @throws HandlerAbortException
	 * @see com.sap.vmc.RFCContainer.Handler#handleRequest(com.sap.vmc.RFCContainer.Call)
	 */
	public void handleRequest(Call functionCall) throws AbapException,
			HandlerAbortException {
		// The debug flag can only be true when path tracing is also on, so debug messages need
		// both levels enabled.
		boolean path = loc.bePath();
		boolean debug = path && loc.beDebug();
		if (path) {
			loc.entering("handleRequest");
		}

		JCoParameterList imports = functionCall.getCallDescription()
				.getImportParameterList();
		JCoParameterList exports = functionCall.getCallDescription()
				.getExportParameterList();
		// A missing session directory ends the call with a NullPointerException that names the
		// parameter, before any ProfilingSession is created.
		String sessionDir = imports.getString(IMP_PROF_SESSION_DIR);
		if (sessionDir == null) {
			throw new NullPointerException(IMP_PROF_SESSION_DIR + "=null");
		}
		if (debug) {
			loc.debugT("Evaluating profiling session in dir \"" + sessionDir
					+ "\"");
		}

		// Not range-checked here: -1 asks for all GCs, and a number that matches no GC leaves the
		// table without rows.
		int gcNr = imports.getInt(IMP_GC_NR);
		JCoTable resultTable = exports.getTable(EXP_LGC_LIST);
		ProfilingSession pSession = new ProfilingSession(sessionDir);
		GcStatisticEvaluation evaluation = null;
		// An IOException during evaluation is logged and printed but not rethrown, so the caller
		// gets an empty result table rather than an error.
		try {
			if (path) {
				loc.pathT("Getting GC Statistic info for GC nr " + gcNr);
			}
			evaluation = GcStatisticEvaluation.evaluate(pSession);
		} catch (IOException e) {
			loc.catching(e);
			loc.errorT("Could not evaluate GC Statistic of profiling session "
					+ pSession.getDirectory());
			e.printStackTrace();
		}
		// Covers both a failed evaluation and a null result from evaluate; the method then returns
		// before the exiting trace is written.
		if (evaluation == null) {
			if (debug) {
				loc.debugT("No evaluation of GC statistics");
			}
			return;
		}
		fillResultTable(evaluation, gcNr, resultTable);

		if (path) {
			loc.exiting("handleRequest");
		}
	}

	/**
	 * Fills the given JCoTable with information about the large gc with number
	 * gcNr.
	 */
	private void fillResultTable(GcStatisticEvaluation evaluation, int gcNr,
			JCoTable resultTab) {
		assert resultTab != null;

		// Every GC is converted first, even when only one is wanted, because findLGC searches the
		// converted results by their nr field.
		ArrayList<LGC_Result> results = collectLGCs(evaluation);
		ArrayList<LGC_Result> subresults = null;
		// Example: with GCs numbered 5, 6 and 7, gcNr 7 yields a single row for GC 7, gcNr 9
		// yields no rows, and -1 yields all three rows.
		if (gcNr == -1) {
			// add all gcs
			subresults = results;
		} else {
			subresults = new ArrayList<LGC_Result>(1);
			LGC_Result result = findLGC(results, gcNr);
			if (result != null) {
				subresults.add(result);
			}
		}
		if (subresults != null) {
			for (int i = 0; i < subresults.size(); i++) {
				LGC_Result result = subresults.get(i);
				// appendRow moves the table to the new row, so the setValue calls that follow fill
				// that row; the order of these calls does not matter because each column is
				// addressed by name.
				resultTab.appendRow();
				resultTab.setValue(RES_VM, result.vm);
				resultTab.setValue(RES_NR, result.nr);
				resultTab.setValue(RES_TYPE, result.type);
				resultTab.setValue(RES_REASON, result.reason);
				resultTab.setValue(RES_TIMESTAMP, result.timestamp);
				resultTab.setValue(RES_GOAL, result.goal);
				resultTab.setValue(RES_DURATION, result.duration);
				resultTab.setValue(RES_CPU_TIME, result.cpu_time);
				resultTab.setValue(RES_PAGE_FAULTS, result.page_faults);
				resultTab.setValue(RES_FULL_GCS, result.full_gcs);
				resultTab.setValue(RES_YG_DURATION, result.yg_duration);
				resultTab.setValue(RES_YG_SIZE, result.yg_size);
				resultTab.setValue(RES_YG_BEFORE, result.yg_before);
				resultTab.setValue(RES_YG_AFTER, result.yg_after);
				resultTab.setValue(RES_YG_PROMOTED, result.yg_promoted);
				resultTab.setValue(RES_YG_FAILED, result.yg_failed);
				resultTab.setValue(RES_OG_DURATION, result.og_duration);
				resultTab.setValue(RES_OG_MAX_SIZE, result.og_max_size);
				resultTab.setValue(RES_OG_BEFORE, result.og_before);
				resultTab.setValue(RES_OG_AFTER, result.og_after);
				resultTab.setValue(RES_OG_MEM_BEFORE, result.og_mem_before);
				resultTab.setValue(RES_OG_MEM_AFTER, result.og_mem_after);
				resultTab.setValue(RES_CLS_NON_ARRAY, result.cls_non_array);
				resultTab.setValue(RES_CLS_ARRAY, result.cls_array);
				resultTab.setValue(RES_CLS_BEFORE, result.cls_before);
				resultTab.setValue(RES_CLS_AFTER, result.cls_after);
				resultTab.setValue(RES_CLS_UNLOADED, result.cls_unloaded);
				resultTab.setValue(RES_SREF_FOUND, result.sref_found);
				resultTab.setValue(RES_SREF_ENQUEUED, result.sref_enqueued);
				resultTab.setValue(RES_SREF_IN_QUEUE, result.sref_in_queue);
				resultTab.setValue(RES_SREF_CLEARED, result.sref_cleared);
				resultTab
						.setValue(RES_SREF_NOT_CLEARED, result.sref_not_cleared);
				resultTab.setValue(RES_WREF_FOUND, result.wref_found);
				resultTab.setValue(RES_WREF_ENQUEUED, result.wref_enqueued);
				resultTab.setValue(RES_WREF_IN_QUEUE, result.wref_in_queue);
				resultTab.setValue(RES_WREF_DEAD, result.wref_dead);
				resultTab.setValue(RES_PREF_FOUND, result.pref_found);
				resultTab.setValue(RES_PREF_ENQUEUED, result.pref_enqueued);
				resultTab.setValue(RES_PREF_IN_QUEUE, result.pref_in_queue);
				resultTab.setValue(RES_FREF_FOUND, result.fref_found);
				resultTab.setValue(RES_FREF_ENQUEUED, result.fref_enqueued);
				resultTab.setValue(RES_FREF_IN_QUEUE, result.fref_in_queue);
			}
		}
	}

	/**
	 * Collects LGC data.
	 */
	private ArrayList<LGC_Result> collectLGCs(GcStatisticEvaluation evaluation) {

		// These preconditions are checked only when assertions are enabled.
		assert evaluation != null;
		assert evaluation.gcs != null;

		// Keeps the iteration order of evaluation.gcs, which becomes the row order of the exported
		// table.
		ArrayList<LGC_Result> results = new ArrayList<LGC_Result>();
		Iterator<GcStatisticEvaluation.GcWrapper> iterator = evaluation.gcs
				.iterator();
		while (iterator.hasNext()) {
			results.add(new LGC_Result(iterator.next()));
		}
		return results;
	}

	/**
	 * Returns the LGC_Result with number gcNr.
	 */
	private LGC_Result findLGC(ArrayList<LGC_Result> results, int gcNr) {
		assert results != null;

		// Linear scan that returns the first result whose number equals gcNr, or null when none
		// matches; fillResultTable then exports nothing.
		ListIterator<LGC_Result> iterator = results.listIterator();
		while (iterator.hasNext()) {
			LGC_Result result = iterator.next();
			if (result.nr == gcNr)
				return result;
		}
		return null;
	}

	/**
	 * Result of gc statistic for UI.
	 */
	private class LGC_Result {

		// parameter
		public int vm;

		/**
		 * GC number after capping by long2int; findLGC compares the requested gcNr against this
		 * value.
		 */
		public int nr;

		/**
		 * Either "full" or "partial", with " (shared)" appended for a shared GC.
		 */
		public String type;

		public String reason;

		public int goal;

		public int duration;

		public int cpu_time;

		public int page_faults;

		/**
		 * Already formatted text from TIME_FORMAT, not a numeric value.
		 */
		public String timestamp;

		// info
		public int full_gcs;

		public int yg_duration;

		public int yg_size;

		public int yg_before;

		public int yg_after;

		public int yg_promoted;

		public int yg_failed;

		public int og_duration;

		public int og_max_size;

		public int og_before;

		public int og_after;

		public int og_mem_before;

		public int og_mem_after;

		public int cls_non_array;

		public int cls_array;

		public int cls_before;

		public int cls_after;

		public int cls_unloaded;

		public int sref_found;

		public int sref_enqueued;

		public int sref_in_queue;

		public int sref_cleared;

		public int sref_not_cleared;

		public int wref_found;

		public int wref_enqueued;

		public int wref_in_queue;

		public int wref_dead;

		public int pref_found;

		public int pref_enqueued;

		public int pref_in_queue;

		public int fref_found;

		public int fref_enqueued;

		public int fref_in_queue;

		/**
		 * Copies one evaluated GC into flat int and String fields for the JCo table; every long
		 * counter goes through long2int, while nrOfFullGcs is assigned directly.
		 */
		protected LGC_Result(GcStatisticEvaluation.GcWrapper gc) {

			assert gc != null;
			assert gc.numbers != null;
			assert gc.event.vmInfo != null;

			GcStatisticEvaluation.Numbers numbers = gc.numbers;
			// The vm column carries the instance number from the GC event's vmInfo.
			this.vm = gc.event.vmInfo.getInstanceNumber();
			this.nr = long2int(numbers.gcNr);
			// Example: a full GC that is also shared gives "full (shared)", and a GC that is
			// neither full nor shared gives "partial".
			this.type = numbers.fullGc ? "full" : "partial";
			if (numbers.sharedGc)
				this.type += " (shared)";
			this.reason = numbers.reason;
			this.goal = long2int(numbers.allocationGoal);
			this.duration = long2int(numbers.duration);
			this.cpu_time = long2int(numbers.cpuTime);
			this.page_faults = long2int(numbers.pageFaults);
			// Date reads the timestamp as milliseconds since the epoch before it is formatted into
			// the 14-digit string.
			this.timestamp = TIME_FORMAT.format(new Date(numbers.timestamp));

			this.full_gcs = numbers.nrOfFullGcs;
			this.yg_duration = long2int(numbers.durationYoungGen);
			this.yg_size = long2int(numbers.youngGenSize);
			this.yg_before = long2int(numbers.bytesInYoungGenBeforeGc);
			this.yg_after = long2int(numbers.bytesInYoungGenAfterGc);
			this.yg_promoted = long2int(numbers.bytesPromoted);
			this.yg_failed = long2int(numbers.bytesPromotionFailed);
			this.og_duration = long2int(numbers.durationOldGen);
			this.og_max_size = long2int(numbers.oldGenSizeMax);
			this.og_before = long2int(numbers.bytesInOldGenBeforeGc);
			this.og_after = long2int(numbers.bytesInOldGenAfterGc);
			this.og_mem_before = long2int(numbers.committedMemoryInOldGenBeforeGc);
			this.og_mem_after = long2int(numbers.committedMemoryInOldGenAfterGc);
			this.cls_non_array = long2int(numbers.nrOfNonArrayClasses);
			this.cls_array = long2int(numbers.nrOfArrayClasses);
			this.cls_before = long2int(numbers.classBytesBeforeGc);
			this.cls_after = long2int(numbers.classBytesAfterGc);
			this.cls_unloaded = long2int(numbers.unloadedClasses);
			this.sref_found = long2int(numbers.softRefsFound);
			this.sref_enqueued = long2int(numbers.softRefsEnqueued);
			this.sref_in_queue = long2int(numbers.softRefsAlreadyInQueue);
			this.sref_cleared = long2int(numbers.softRefsCleared);
			this.sref_not_cleared = long2int(numbers.softRefsNotCleared);
			this.wref_found = long2int(numbers.weakRefsFound);
			this.wref_enqueued = long2int(numbers.weakRefsEnqueued);
			this.wref_in_queue = long2int(numbers.weakRefsAlreadyInQueue);
			this.wref_dead = long2int(numbers.weakRefsDead);
			this.pref_found = long2int(numbers.phantomRefsFound);
			this.pref_enqueued = long2int(numbers.phantomRefsEnqueued);
			this.pref_in_queue = long2int(numbers.phantomRefsAlreadyInQueue);
			this.fref_found = long2int(numbers.finalRefsFound);
			this.fref_enqueued = long2int(numbers.finalRefsEnqueued);
			this.fref_in_queue = long2int(numbers.finalRefsAlreadyInQueue);
		}
	}

	/**
	 * Returns the integer or Integer.MAX_VALUE if given value is greater than
	 * Integer.MAX_VALUE;
	 */
	private static int long2int(long v) {
		// Example: 3000000000 becomes 2147483647, while 1024 stays 1024; values up to
		// Integer.MAX_VALUE are cast unchanged.
		return v > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) v;
	}

}
