/*
 * Serves an RFC that lists, per allocated class, the object count and total size recorded in a
 * profiling session on disk. handleRequest reads the sort table and limit, builds the session
 * through getProfilingSession and evaluates it. getClassesBy then sorts the evaluation's class
 * list by the given codes and appends one export row per class, up to the limit. If evaluation
 * fails, the handler returns with no rows.
 */
package com.sap.vmc.profiling.ui.rfc;

import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.profiling.statistic.StatisticLong;
import com.sap.vmc.profiling.store.AllocationTraceEvaluation;
import com.sap.vmc.profiling.store.ProfilingSession;

import java.io.File;
import java.io.IOException;

/**
 * A simple <code>com.sap.vmc.RFCContainer.Handler</code> returning the allocations per class.
 * 
 */
public class AllocationTraceUIHandler implements Handler {

	/**
	 * Names of the RFC import parameters: a table of signed sort codes, a row limit and the
	 * session directory.
	 */
	private static final String IMP_SORT = "SORT";
	private static final String IMP_LIMIT = "LIMIT";
	private static final String IMP_PROF_SESSION_DIR = "SESSION_DIR";

	/**
	 * Export table that receives one row per class.
	 */
	private static final String EXP_CLASS_LIST = "CLASS_LIST";

	/**
	 * Columns of each export row, filled from the class's full name and the count and sum of its
	 * size statistic.
	 */
	private static final String RES_CLASS_NAME = "CLASS_NAME";
	private static final String RES_OBJECTS_SIZE = "NETSIZE";
	private static final String RES_OBJECTS_COUNT = "OBJCOUNT";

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
	 * @param functionCall constructor of the class supplies a parameter list and the name of
	 *        the RFC function
	 * @see com.sap.vmc.RFCContainer.Handler#handleRequest(Call)
	 */
	public void handleRequest(Call functionCall) {

		boolean path = loc.bePath();
		if (path) loc.entering("handleRequest");

		JCoParameterList imports = functionCall.getCallDescription().getImportParameterList();
		JCoParameterList exports = functionCall.getCallDescription().getExportParameterList();

		JCoTable result = exports.getTable(EXP_CLASS_LIST);
		ProfilingSession pSession = this.getProfilingSession(imports);

		// get import parameters (sort table)
		int[] sort = new int[0];
		// Reads column 0 of each row in turn, so sort[i] holds the code from row i.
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

		if (path) {
			StringBuffer msg = new StringBuffer("Getting");
			if (limit > 0) msg.append(" up to " + limit);
			msg.append(" allocations.");
			loc.pathT(msg.toString());
		}

		AllocationTraceEvaluation evaluation = null;
		try {
			evaluation = AllocationTraceEvaluation.evaluate(pSession);
		} catch (IOException e) {
			loc.catching(e);
			loc.errorT("Exception while evaluating profiling session: " + e.getMessage());
			loc.exiting("handleRequest", "ERROR");
			return;
		}

		getClassesBy(evaluation, sort, limit, result);

		if (path) loc.exiting("handleRequest");

	}

	/**
	 * Retrieve the profiling session stored in the directory defined by the import parameter
	 * <code>IMP_PROF_SESSION_DIR</code>.
	 * 
	 * @param imports import parameter of the call description
	 * @return the profiling session
	 */
	ProfilingSession getProfilingSession(JCoParameterList imports) {

		// A missing SESSION_DIR, or one that is not a directory, aborts the call with an exception
		// before any evaluation.
		String pDir = imports.getString(IMP_PROF_SESSION_DIR);
		if (pDir == null) {
			throw new NullPointerException("Import parameter " + IMP_PROF_SESSION_DIR);
		}
		File sessionDir = new File(pDir.trim());
		if (!sessionDir.isDirectory()) {
			loc.errorT("The import parameter " + IMP_PROF_SESSION_DIR + "=\"" + pDir + "\" is not a directory!");
			throw new IllegalArgumentException(IMP_PROF_SESSION_DIR + "=\"" + pDir + "\" is not a directory!");
		}
		loc.debugT("Getting profiling session for dir: " + pDir);
		ProfilingSession pSession = new ProfilingSession(pDir);
		return pSession;

	}

	/**
	 * Collects the evaluated informations given from the evaluation.
	 */
	void getClassesBy(AllocationTraceEvaluation evaluation, int[] sortCriteria, int limit, JCoTable result) {

		// sort class list
		if (sortCriteria.length > 0) {
			AllocationTraceEvaluation.ClassInfo.Sort criteria = new AllocationTraceEvaluation.ClassInfo.Sort();
			boolean ascending = true;
			int crit = 0;
			// Unlike the stack-trace handler, codes are passed to ClassInfo.Sort.by unchanged,
			// with the sign giving direction. They are applied from the last row back to the
			// first, so rows [3, -1] give by(1, false) and then by(3, true).
			for (int i = sortCriteria.length - 1; i >= 0; i--) {
				crit = sortCriteria[i];
				if (crit < 0) {
					ascending = false;
					crit = -crit;
				} else {
					ascending = true;
				}
				criteria.by(crit, ascending);
			}
			// The list is sorted before classes() is read below.
			evaluation.sort(criteria);
		}

		// iterate over the evaluated allocations
		AllocationTraceEvaluation.ClassInfo[] classes = evaluation.classes();
		StatisticLong stat = null;

		// A positive limit caps the rows: 40 classes with limit 10 give 10, and limit 0 gives all
		// 40.
		int length = classes.length;
		if (limit > 0) {
			length = Math.min(length, limit);
		}
		loc.debugT("Showing {0} classes out of {1}", Args.set(length, classes.length));

		// Rows follow the order of the classes array, one per class.
		for (int i = 0; i < length; i++) {
			stat = classes[i].size;
			result.appendRow();
			result.setValue(RES_CLASS_NAME, classes[i].classObject.getFullName());
			result.setValue(RES_OBJECTS_COUNT, stat.count());
			result.setValue(RES_OBJECTS_SIZE, stat.sum());
		}

	}

}
