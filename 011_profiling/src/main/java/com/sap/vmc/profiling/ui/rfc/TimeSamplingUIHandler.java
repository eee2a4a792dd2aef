/*
 * Opens a profiling session directory, evaluates its time-sampling trace, and fills JCo export
 * tables with data from it: the VMs found, one VM's method statistics, or one method's callers or
 * callees. TBSHandler.handleRequest builds the evaluation once per request and passes it to the
 * answerRequest of the concrete handler. MTree works apart from that path: it evaluates a
 * method-specific caller tree and callee tree and flattens each into a table. The list handlers
 * first find the VM, then, where needed, the method. Then they apply any requested sort and write
 * the rows, capped by an optional limit. The static loc is shared by all handlers and the static
 * helpers.
 */
package com.sap.vmc.profiling.ui.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.profiling.MethodObject;
import com.sap.vmc.profiling.rfc.AbstractHandler;
import com.sap.vmc.profiling.store.ProfilingSession;
import com.sap.vmc.profiling.store.TimeMethodSpecificEvaluation;
import com.sap.vmc.profiling.store.TimeMethodSpecificEvaluation.Node;
import com.sap.vmc.profiling.store.TimeSamplingTraceEvaluation;
import com.sap.vmc.profiling.store.TimeSamplingTraceEvaluation.MethodInfo;
import com.sap.vmc.profiling.store.TimeSamplingTraceEvaluation.MethodInfoWithCount;
import com.sap.vmc.profiling.store.TimeSamplingTraceEvaluation.Vm;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class TimeSamplingUIHandler {

	private static final String IMP_PROF_SESSION_DIR = "SESSION_DIR";

	private static final String IMP_VM_ID = "VM_ID";

	private static final String IMP_SORT = "SORT";

	private static final String IMP_LIMIT = "LIMIT";

	private static final String IMP_CLASS_NAME = "CLASS_NAME";

	private static final String IMP_METHOD_NAME = "METHOD_NAME";

	private static final String IMP_METHOD_ID = "METHOD_ID";

	private static final String EXP_VM_LIST = "VM_LIST";

	private static final String EXP_METHODS_LIST = "METHODS_LIST";

	private static final String EXP_CALLERS_LIST = "CALLERS_LIST";

	private static final String EXP_CALLEES_LIST = "CALLEES_LIST";

	private static final String FLD_CLASS_NAME = "CLASS_NAME";

	private static final String FLD_METHOD_NAME = "METHOD_NAME";

	private static final String FLD_METHOD_ID = "METHOD_ID";

	private static final String FLD_SELF_TIME = "SELF_TIME";

	private static final String FLD_CUMUL_TIME = "CUMUL_TIME";

	private static final String FLD_REL_TIME = "REL_TIME";

	private static final String FLD_CALLERS_COUNT = "CALLERS_COUNT";

	private static final String FLD_CALLEES_COUNT = "CALLEES_COUNT";

	private static final String FLD_CALLS_COUNT = "CALLS_COUNT";

	private static final String FLD_CHILDREN = "CHILDREN";

	/**
	 * Shared by every handler and by the static helpers; each TBSHandler request reassigns it from
	 * its own instance before anything logs, so findVM and findMethod write to the logger set by
	 * the request that last assigned it.
	 */
	static Location loc;

	static abstract class TBSHandler extends AbstractHandler {
		protected void handleRequest(JCoParameterList imports,
				JCoParameterList exports) throws AbapException,
				HandlerAbortException {
			// This must come first because findVM, findMethod and the subclasses log through loc
			// without setting it.
			loc = Location.getLocation(this);
			loc.entering("handleRequest");

			String sessionDir = imports.getString(IMP_PROF_SESSION_DIR);
			// A missing session directory ends the request with an exception before any
			// ProfilingSession is created.
			if (sessionDir == null) {
				throw new NullPointerException(IMP_PROF_SESSION_DIR + "=null");
			} else {
				loc.debugT("evaluating profiling session in dir \"{0}\"", Args
						.set(sessionDir));
				ProfilingSession pSession = new ProfilingSession(sessionDir);

				// On IOException the error is logged and swallowed, answerRequest is not called,
				// and the request returns normally with its export tables untouched.
				try {
					TimeSamplingTraceEvaluation evaluation = TimeSamplingTraceEvaluation
							.evaluate(pSession);
					answerRequest(evaluation, imports, exports);
				} catch (IOException e) {
					loc.catching(e);
					loc
							.errorT("Could not evaluate ClassStatisticsTrace of profiling session "
									+ pSession.getDirectory());
					e.printStackTrace();
				}

			}
			loc.exiting("handleRequest");
		}

		/**
		 * Called only after the evaluation succeeded; each implementation reads its own imports
		 * and fills one export table.
		 */
		protected abstract void answerRequest(
				TimeSamplingTraceEvaluation eval, JCoParameterList imports, JCoParameterList exports)
			throws AbapException, HandlerAbortException;
	}

	public static class VMList extends TBSHandler {
		protected void answerRequest(TimeSamplingTraceEvaluation eval,
				JCoParameterList imports, JCoParameterList exports)
				throws AbapException, HandlerAbortException {
			// Writes one row per VM by column position: column 0 is the unique id, column 1 a
			// label such as "VM 2 (17)" for index 2 and unique id 17.
			JCoTable result = exports.getTable(EXP_VM_LIST);
			List<TimeSamplingTraceEvaluation.Vm> vms = eval.vms;
			loc.debugT("found information about {0} VMs.", Args.set(vms.size()));
			for (int i = 0; i < vms.size(); i++) {
				result.appendRow();
				TimeSamplingTraceEvaluation.Vm theVM = vms.get(i);
				result.setValue(0, theVM.vmInfo.getVmUniqueId());
				StringBuffer vmName = new StringBuffer("VM ");
				vmName.append(theVM.vmInfo.getVmIndex()).append(" (");
				vmName.append(theVM.vmInfo.getVmUniqueId()).append(")");
				result.setValue(1, vmName.toString());
			}
		}
	}

	public static class MethodsList extends TBSHandler {
		protected void answerRequest(TimeSamplingTraceEvaluation eval,
				JCoParameterList imports, JCoParameterList exports)
				throws AbapException, HandlerAbortException {
			JCoTable result = exports.getTable(EXP_METHODS_LIST);

			int vmID = imports.getInt(IMP_VM_ID);

			// With no SORT table the array stays empty and the sort step below is skipped. Each
			// row gives one criterion from its first column, read in row order.
			int[] sort = new int[0];
			JCoTable sortTab = imports.getTable(IMP_SORT);
			if (sortTab != null) {
				sort = new int[sortTab.getNumRows()];
				for (int i = 0; i < sort.length; i++) {
					sort[i] = sortTab.getInt(0);
					sortTab.nextRow();
				}
			}

			int limit = imports.getInt(IMP_LIMIT);

			// An unknown VM id returns with no rows appended and no error raised.
			Vm theVM = findVM(eval, vmID);
			if (theVM == null) {
				return;
			}

			// Example: sort = [3, -1] calls criteria.by(1, false) and then criteria.by(3, true).
			if (sort.length > 0) {
				// negative criteria sort descending; the first criterion is applied last
				MethodInfo.Sort criteria = new MethodInfo.Sort();
				boolean ascending = true;
				int crit = 0;
				for (int i = sort.length - 1; i >= 0; i--) {
					crit = sort[i];
					if (crit < 0) {
						ascending = false;
						crit = -crit;
					} else {
						ascending = true;
					}
					criteria.by(crit, ascending);
				}
				// The sort runs before methodInfos is read below, so that read comes after the
				// reordering.
				theVM.sort(criteria);
			}

			MethodInfo[] methodInfos = theVM.methodInfos;
			int length = methodInfos.length;
			// A limit of zero or less means no cap; with 120 methods and a limit of 50, only the
			// first 50 rows are written.
			if (limit > 0) {
				length = Math.min(length, limit);
			}
			for (int i = 0; i < length; i++) {
				result.appendRow();
				MethodInfo mi = methodInfos[i];
				result.setValue(FLD_CLASS_NAME, mi.method.getMethodClass().getFullName());
				// The method name carries its signature in parentheses, the same form findMethod
				// compares against METHOD_NAME.
				result.setValue(FLD_METHOD_NAME, getFullMethodName(mi.method));
				result.setValue(FLD_METHOD_ID, mi.id);
				result.setValue(FLD_SELF_TIME, mi.selfP4);
				result.setValue(FLD_CUMUL_TIME, mi.cumulativeP4);
				result.setValue(FLD_REL_TIME, mi.relativeP4);
				// Counts of distinct caller and callee entries, taken from the array lengths, not
				// call counts.
				result.setValue(FLD_CALLERS_COUNT, mi.callers.length);
				result.setValue(FLD_CALLEES_COUNT, mi.callees.length);
			}

		}
	}

	public static class CallersList extends TBSHandler {
		protected void answerRequest(TimeSamplingTraceEvaluation eval,
				JCoParameterList imports, JCoParameterList exports)
				throws AbapException, HandlerAbortException {
			JCoTable result = exports.getTable(EXP_CALLERS_LIST);

			int vmID = imports.getInt(IMP_VM_ID);
			String className = imports.getString(IMP_CLASS_NAME);
			String methodName = imports.getString(IMP_METHOD_NAME);
			int methodID = imports.getInt(IMP_METHOD_ID);

			int[] sort = new int[0];
			JCoTable sortTab = imports.getTable(IMP_SORT);
			if (sortTab != null) {
				sort = new int[sortTab.getNumRows()];
				for (int i = 0; i < sort.length; i++) {
					sort[i] = sortTab.getInt(0);
					sortTab.nextRow();
				}
			}

			int limit = imports.getInt(IMP_LIMIT);

			Vm theVM = findVM(eval, vmID);
			if (theVM == null) {
				return;
			}

			// Both lookups must succeed; if the VM or the method is not found, the request ends
			// with an empty callers table.
			MethodInfo theMethod = findMethod(theVM, className, methodName, methodID);
			if (theMethod == null) {
				return;
			}

			// Same criteria decoding as in MethodsList: the array is walked from last to first,
			// and a negative value means descending on its absolute value.
			if (sort.length > 0) {
				MethodInfoWithCount.Sort criteria = new MethodInfoWithCount.Sort();
				boolean ascending = true;
				int crit = 0;
				for (int i = sort.length - 1; i >= 0; i--) {
					crit = sort[i];
					if (crit < 0) {
						ascending = false;
						crit = -crit;
					} else {
						ascending = true;
					}
					criteria.by(crit, ascending);
				}
				theMethod.sortCallers(criteria);
			}

			// Rows carry the count stored with each caller entry, capped by the same limit rule as
			// the method list.
			fillMethodInfoWithCount(theMethod.callers, limit, result);

		}
	}

	public static class CalleesList extends TBSHandler {
		protected void answerRequest(TimeSamplingTraceEvaluation eval,
				JCoParameterList imports, JCoParameterList exports)
				throws AbapException, HandlerAbortException {
			JCoTable result = exports.getTable(EXP_CALLEES_LIST);

			int vmID = imports.getInt(IMP_VM_ID);
			String className = imports.getString(IMP_CLASS_NAME);
			String methodName = imports.getString(IMP_METHOD_NAME);
			int methodID = imports.getInt(IMP_METHOD_ID);

			int[] sort = new int[0];
			JCoTable sortTab = imports.getTable(IMP_SORT);
			if (sortTab != null) {
				sort = new int[sortTab.getNumRows()];
				for (int i = 0; i < sort.length; i++) {
					sort[i] = sortTab.getInt(0);
					sortTab.nextRow();
				}
			}

			int limit = imports.getInt(IMP_LIMIT);

			Vm theVM = findVM(eval, vmID);
			if (theVM == null) {
				return;
			}
			
			// The method is looked up by ID and names exactly as for callers, so a stale ID still
			// resolves when the names match.
			MethodInfo theMethod = findMethod(theVM, className, methodName, methodID);
			if (theMethod == null) {
				return;
			}
			
			if (sort.length > 0) {
				MethodInfoWithCount.Sort criteria = new MethodInfoWithCount.Sort();
				boolean ascending = true;
				int crit = 0;
				for (int i = sort.length - 1; i >= 0; i--) {
					crit = sort[i];
					if (crit < 0) {
						ascending = false;
						crit = -crit;
					} else {
						ascending = true;
					}
					criteria.by(crit, ascending);
				}
				// The callees are sorted only when criteria were given; otherwise they keep the
				// order in which the evaluation built them.
				theMethod.sortCallees(criteria);
			}

			fillMethodInfoWithCount(theMethod.callees, limit, result);

		}
	}

	public static class MTree extends AbstractHandler {

		/**
		 * The handler reads these names by index, so their order must stay session directory, VM
		 * id, method id.
		 */
		public static final String[] IMPORTS = { "SESSION_DIR", "VM_ID",
				"METHOD_ID" };

		public static final String[] EXPORTS = { "CALLER_TREE", "CALLEE_TREE" };

		@Override
		protected void handleRequest(JCoParameterList imports,
				JCoParameterList exports) {
			// Unlike TBSHandler, a null directory is not checked here before the session is built.
			String sessionDir = imports.getString(IMPORTS[0]);

			int vmId = imports.getInt(IMPORTS[1]);
			int methodId = imports.getInt(IMPORTS[2]);

			ProfilingSession session = new ProfilingSession(sessionDir);

			// Stays null when evaluation throws, and the tables below are then cleared but left
			// empty.
			TimeMethodSpecificEvaluation evaluation = null;
			try {
				evaluation = TimeMethodSpecificEvaluation.evaluate(session,
						vmId, methodId);
			} catch (IOException exc) {
				loc.catching(exc);
				loc
						.errorT("Could not evaluate TimeBasedSampling for method "
								+ methodId
								+ " in VM "
								+ vmId
								+ " in profiling session "
								+ sessionDir);
				exc.printStackTrace();
			}

			// Only exports the caller marked active are touched, and each is cleared first so rows
			// from earlier use do not remain.
			if (exports.isActive(EXPORTS[0])) {
				JCoTable table = exports.getTable(EXPORTS[0]);
				if (table != null) {
					table.clear();
					if (evaluation != null) {
						nodeToTable(evaluation.callerTree, table);
					}
				}
			}

			if (exports.isActive(EXPORTS[1])) {
				JCoTable table = exports.getTable(EXPORTS[1]);
				if (table != null) {
					table.clear();
					if (evaluation != null) {
						nodeToTable(evaluation.calleeTree, table);
					}
				}

			}
		}

		// writes the tree depth-first; each row carries its number of direct children
		private static void nodeToTable(Node node, JCoTable table) {
			table.appendRow();

			table.setValue(FLD_CLASS_NAME, node.method.getMethodClass().getFullName());
			table.setValue(FLD_METHOD_NAME, node.method.getName());
			table.setValue(FLD_CALLS_COUNT, node.countP4);
			// The child count lets the client rebuild the tree from the flat rows. For a root with
			// children A (itself with child C) and B, the rows are root(2), A(1), C(0), B(0). The
			// method name here has no signature.
			table.setValue(FLD_CHILDREN, node.children.length);

			for (Node child : node.children) {
				nodeToTable(child, table);
			}
		}
	}

	/**
	 * Scans the VMs in list order and stops at the first whose unique id matches. The flag is
	 * needed because theVM still holds the last VM visited when no VM matches.
	 */
	private static Vm findVM(TimeSamplingTraceEvaluation eval, int vmID) {
		Vm theVM = null;
		boolean foundVM = false;
		for (Iterator<Vm> vms = eval.vms.iterator(); !foundVM && vms.hasNext();) {
			theVM = vms.next();
			foundVM = (theVM.vmInfo.getVmUniqueId() == vmID);
		}
		if (!foundVM) {
			loc.pathT("Found no information for VM {0}.", Args.set(vmID));
			return null;
		}
		return theVM;
	}

	/**
	 * The ID is tried first, but only when it lies between 0 and length-1, and it is accepted only
	 * if class name and full method name both match. On a mismatch or an out-of-range ID, a linear
	 * scan returns the first entry matching both names, or null.
	 */
	private static MethodInfo findMethod(Vm theVM, String className,
			String methodName,
			int methodID) {
		MethodInfo theMethod = null;
		MethodInfo[] methods = theVM.methodInfos;
		if (methodID >= 0 && methodID < methods.length) {
			theMethod = theVM.getMethodInfo(methodID);
			MethodObject mo = theMethod.method;
			if (!(mo.getMethodClass().getFullName().equals(className)
					&& getFullMethodName(mo).equals(methodName))) {
				theMethod = null;
				loc.warningT(
						"Method found by ID {0} does not match by name ({1}.{2} vs {3}.{4}",
						Args.set(methodID, className, methodName, mo
								.getMethodClass().getFullName(),
								getFullMethodName(mo)));
			}
		}
		// Runs only while nothing has been accepted yet, so a valid ID match skips the scan
		// entirely.
		for (int i = 0; theMethod == null && i < methods.length; i++) {
			MethodObject mo = methods[i].method;
			if (mo.getMethodClass().getFullName().equals(className)) {
				String fullMethod = getFullMethodName(mo);
				if (fullMethod.equals(methodName)) {
					theMethod = methods[i];
				}
			}
		}
		if (theMethod == null) {
			loc
					.pathT("Found no information for method {0}.{1} in VM {2}.",
							Args.set(className, methodName, theVM.vmInfo
									.getVmUniqueId()));
		}
		return theMethod;
	}

	/**
	 * Shared by the callers and callees lists. With a limit of zero or less every entry is
	 * written; otherwise the first min(length, limit) entries are written.
	 */
	private static void fillMethodInfoWithCount(MethodInfoWithCount[] infos, int limit, JCoTable result) {
		int length = infos.length;
		if (limit > 0) {
			length = Math.min(length, limit);
		}
		for (int i = 0; i < length; i++) {
			result.appendRow();
			MethodInfoWithCount miwc = infos[i];
			MethodInfo mi = miwc.info;
			result.setValue(FLD_CLASS_NAME, mi.method.getMethodClass().getFullName());
			result.setValue(FLD_METHOD_NAME, getFullMethodName(mi.method));
			result.setValue(FLD_METHOD_ID, mi.id);
			result.setValue(FLD_CALLS_COUNT, miwc.countP4);
		}
	}

	/**
	 * Joins the name and signature as name(signature); for example, a name of run and a signature
	 * of int give "run(int)". Clients must send METHOD_NAME in this form for findMethod to match.
	 */
	static String getFullMethodName(MethodObject mo) {
		StringBuffer result = new StringBuffer(mo.getName());
		result.append("(");
		result.append(mo.getSignature());
		result.append(")");
		return result.toString();
	}

}
