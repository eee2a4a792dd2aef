/*
 * Serves an RFC that returns the recorded allocation stack traces of one class named by its full
 * name, taken from a profiling session on disk. handleRequest reads the import parameters, builds
 * the session through getProfilingSession and evaluates it. It then hands the result to
 * getAllocationsForClass, which finds the class, optionally sorts its stacks and appends one
 * export row per stack, up to the limit. Each export row carries a nested table holding that
 * stack's frames. If evaluation fails, the export table is left without rows.
 */
package com.sap.vmc.profiling.ui.rfc;

import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.profiling.StackTrace;
import com.sap.vmc.profiling.StackTraceIterator;
import com.sap.vmc.profiling.statistic.StatisticLong;
import com.sap.vmc.profiling.store.AllocationTraceEvaluation;
import com.sap.vmc.profiling.store.ProfilingSession;

import java.io.File;
import java.io.IOException;

/**
 * Provides allocation information with full stack trace.
 * 
 */
public class AllocationTraceSTHandler implements Handler {

	/** Sort parameter describing allocation size. */
	public static final int SORT_ALLOC_SIZE = 2;
	/** Sort parameter describing allocation count. */
	public static final int SORT_ALLOC_COUNT = 3;

	/**
	 * The IMP_ constants name the RFC import parameters. SORT is a table whose first column holds
	 * signed sort codes, LIMIT caps the returned rows, CLASS_NAME selects the class and
	 * SESSION_DIR names the session directory.
	 */
	private static final String IMP_SORT = "SORT";
	private static final String IMP_LIMIT = "LIMIT";
	private static final String IMP_CLASS_NAME = "CLASS_NAME";
	private static final String IMP_PROF_SESSION_DIR = "SESSION_DIR";

	/**
	 * Export table that receives one row per stack trace of the selected class.
	 */
	private static final String EXP_CLASS_LIST = "TRACES_LIST";

	/**
	 * Columns of each export row; NETSIZE and OBJCOUNT are filled from the sum and count of the
	 * stack's size statistic.
	 */
	private static final String RES_TRACE_ID = "TRACE_ID";
	private static final String RES_OBJECTS_SIZE = "NETSIZE";
	private static final String RES_OBJECTS_COUNT = "OBJCOUNT";

	/**
	 * Nested table column of each export row, filled with one method location per frame.
	 */
	private static final String RES_TRACE_LOCS = "TRACE_LOCS";

	private Location loc = Location.getLocation(this);

	/**
	 * @see com.sap.vmc.RFCContainer.Handler#destroy()
	 */
	public void destroy() {
	}

	/**
	 * @see com.sap.vmc.RFCContainer.Handler#init(com.sap.vmc.RFCContainer.HandlerContext)
	 */
	public void init(HandlerContext context) {
	}

	/**
	 * Reads an import parameter and returns several allocations.
	 * 
	 * @param functionCall Constructor of the class supplies a parameter list and the name of
	 *        the RFC function.
	 */
	public void handleRequest(Call functionCall) {

		boolean path = loc.bePath();
		boolean debug = (path && loc.beDebug());
		if (path) loc.entering("handleRequest");

		JCoParameterList imports = functionCall.getCallDescription().getImportParameterList();
		JCoParameterList exports = functionCall.getCallDescription().getExportParameterList();

		JCoTable result = exports.getTable(EXP_CLASS_LIST);
		ProfilingSession pSession = this.getProfilingSession(imports);

		// get import parameters (sort table)
		int[] sort = new int[0];
		// Column 0 of the current row is read and then the cursor advances, so sort[i] holds the
		// code from row i in table order.
		JCoTable sortTab = imports.getTable(IMP_SORT);
		if (sortTab != null) {
			sort = new int[sortTab.getNumRows()];
			for (int i = 0; i < sort.length; i++) {
				sort[i] = sortTab.getInt(0);
				sortTab.nextRow();
			}
		}
		// get import parameter (limit of return values)
		int limit = imports.getInt(IMP_LIMIT);
		// get import parameter (class name of which user wants to lookup
		// allocation traces)
		String className = imports.getString(IMP_CLASS_NAME);
		// A class name is required to match anything, so the call fails here, before the session
		// is evaluated.
		if (className == null) {
			throw new NullPointerException("parameter " + IMP_CLASS_NAME);
		}
		if (path) {
			StringBuffer msg = new StringBuffer("Getting");
			if (limit > 0) msg.append(" up to " + limit);
			msg.append(" allocations for class ").append(className);
			loc.pathT(msg.toString());
		}

		AllocationTraceEvaluation evaluation = null;
		// On an IOException the error is logged and the handler returns, leaving the export table
		// without rows.
		try {
			evaluation = AllocationTraceEvaluation.evaluate(pSession);
		} catch (IOException e) {
			loc.catching(e);
			loc.errorT("Exception while evaluating profiling session: " + e.getMessage());
			loc.exiting("handleRequest", "ERROR");
			return;
		}

		getAllocationsForClass(evaluation, className, sort, limit, result);

		if (path) loc.exiting("handleRequest");

	}

	/**
	 * Retrieve the profiling session stored in the directory defined by the import parameter
	 * <code>IMP_PROF_SESSION_DIR</code>.
	 */
	ProfilingSession getProfilingSession(JCoParameterList imports) {

		String pDir = imports.getString(IMP_PROF_SESSION_DIR);
		// A missing SESSION_DIR, or one that is not a directory, aborts the call with an exception
		// before any evaluation.
		if (pDir == null) {
			throw new NullPointerException("Import parameter " + IMP_PROF_SESSION_DIR);
		}
		File sessionDir = new File(pDir.trim());
		if (!sessionDir.isDirectory()) {
			loc.errorT("The import parameter " + IMP_PROF_SESSION_DIR + "=\"" + pDir + "\" is not a directory!");
			throw new IllegalArgumentException(IMP_PROF_SESSION_DIR + "=\"" + pDir + "\" is not a directory!");
		}
		loc.debugT("Getting profiling session for dir: \"{0}\"", Args.set(pDir));
		ProfilingSession pSession = new ProfilingSession(pDir);
		return pSession;

	}

	/**
	 * Collects the evaluated informations given from the evaluation.
	 */
	void getAllocationsForClass(AllocationTraceEvaluation evaluation, String className, int[] sortCriteria, int limit, JCoTable result) {
		AllocationTraceEvaluation.ClassInfo foundClass = null;
		AllocationTraceEvaluation.ClassInfo[] classes = evaluation.classes();
		for (int i = 0; i < classes.length; i++) {
			// Names are compared exactly and the first match wins; with no match the method
			// returns and appends no rows.
			if (classes[i].classObject.getFullName().equals(className)) {
				foundClass = classes[i];
				break;
			}
		}

		if (foundClass == null) {
			loc.debugT("No allocation found for class \"{0}\"", Args.set(className));
			return;
		}

		// sort the stack traces of the class
		if (sortCriteria.length > 0) {
			AllocationTraceEvaluation.StackInfo.Sort criteria = new AllocationTraceEvaluation.StackInfo.Sort();
			boolean ascending = true;
			int crit = 0;
			// Codes are handed to Sort.by in reverse table order, with a negative code meaning
			// descending. For example, rows [-2, 3] give by(2, true) for the 3 and then by(1,
			// false) for the -2.
			for (int i = sortCriteria.length - 1; i >= 0; i--) {
				crit = sortCriteria[i];
				if (crit < 0) {
					ascending = false;
					crit = -crit;
				} else {
					ascending = true;
				}
				// Only SORT_ALLOC_SIZE and SORT_ALLOC_COUNT are used; they are renumbered to 1 and
				// 2 for StackInfo.Sort. Any other code is skipped.
				switch (crit) {
				case SORT_ALLOC_SIZE:
					crit = 1;
					criteria.by(crit, ascending);
					break;
				case SORT_ALLOC_COUNT:
					crit = 2;
					criteria.by(crit, ascending);
					break;
				}
			}
			foundClass.sort(criteria);
		}

		// iterate over the evaluated allocation stacks
		AllocationTraceEvaluation.StackInfo[] stacks = foundClass.stackTraces();
		// A limit of zero or less returns every stack; limit 5 with 3 stacks gives 3 rows.
		for (int i = 0; i < stacks.length && (limit <= 0 || i < limit); i++) {
			StatisticLong stat = stacks[i].size;
			StackTrace trace = stacks[i].stackTrace;
			result.appendRow();
			result.setValue(RES_OBJECTS_COUNT, stat.count());
			result.setValue(RES_OBJECTS_SIZE, stat.sum());
			result.setValue(RES_TRACE_ID, trace.getId());
			// A trace without frames gets no nested rows.
			if (trace.getNrOfFrames() > 0) {
				JCoTable traceLocations = result.getTable(RES_TRACE_LOCS);
				StackTraceIterator it = trace.iterator();
				// The walk starts at the iterator's initial frame and steps with prev() until it
				// returns false, writing one frame per nested row into column 0.
				do {
					traceLocations.appendRow();
					String methLoc = it.getMethodLocation().toString();
					traceLocations.setValue(0, methLoc);
				} while (it.prev());
			}
		}

	}

}
