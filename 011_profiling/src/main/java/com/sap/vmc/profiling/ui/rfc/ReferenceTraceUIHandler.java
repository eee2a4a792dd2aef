/*
 * Groups three RFC handlers that let a UI drill down into the reference-trace evaluation of a
 * profiling session. Vms lists the VMs, GcClasses lists the classes of one GC's top view, and
 * Chain returns one reference chain. Each nested handler reads its parameters by the names in its
 * IMPORTS array and writes positional columns into the table named in its EXPORTS array. The VM
 * and GC indices given to GcClasses and Chain are list positions, as numbered by Vms. Vms and
 * GcClasses share the evaluate helper, which turns an IOException into null, so no rows are
 * written.
 */
package com.sap.vmc.profiling.ui.rfc;

import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.logging.Location;
import com.sap.vmc.profiling.memory.ref.RefChainEntry;
import com.sap.vmc.profiling.rfc.AbstractHandler;
import com.sap.vmc.profiling.store.ProfilingSession;
import com.sap.vmc.profiling.store.ReferenceTraceEvaluation;

import java.io.IOException;

public class ReferenceTraceUIHandler {

	/**
	 * Provides basic information of the VMs in profiling session.
	 */
	public static class Vms extends AbstractHandler {

		/**
		 * The single import names the session directory; the single export names the table of VMs.
		 */
		public static final String IMPORTS[] = { "SESSION_DIR" };

		public static final String EXPORTS[] = { "VM_GC_LIST" };

		/*
		 * @see com.sap.vmc.profiling.rfc.AbstractHandler#handleRequest(com.sap.conn.jco.JCoParameterList,
		 *      com.sap.conn.jco.JCoParameterList)
		 */
		@Override
		protected void handleRequest(final JCoParameterList imports,
				final JCoParameterList exports) {
			// A new ProfilingSession and evaluation are built on every request; nothing is kept
			// between calls.
			String sessionDir = imports.getString(IMPORTS[0]);
			ProfilingSession session = new ProfilingSession(sessionDir);
			ReferenceTraceEvaluation evaluation = evaluate(session);
			if (evaluation != null) {
				// When the export table is absent, the request ends without output.
				JCoTable table = exports.getTable(EXPORTS[0]);
				if (table != null) {
					// Column 0 is the VM's position in evaluation.vms, which callers send back as
					// VM_INDEX; column 1 is that VM's GC count, so valid GC_INDEX values run from
					// 0 to the count minus 1; column 2 is the label "VM <index> (<unique id>)".
					int i = 0;
					for (ReferenceTraceEvaluation.Vm vm : evaluation.vms) {
						StringBuffer name = new StringBuffer("VM ");
						name.append(vm.vmInfo.getVmIndex()).append(" (");
						name.append(vm.vmInfo.getVmUniqueId()).append(")");

						table.appendRow();
						table.setValue(0, i++);
						table.setValue(1, vm.gcs.size());
						table.setValue(2, name.toString());
					}
				}
			}
		}
	}

	/**
	 * Provides information of the classes in the stable set / dominator set of
	 * objects of a specific gc.
	 */
	public static class GcClasses extends AbstractHandler {

		/**
		 * VM_INDEX and GC_INDEX are positions as listed by Vms, not VM or GC numbers.
		 */
		public static final String IMPORTS[] = { "SESSION_DIR", "VM_INDEX",
				"GC_INDEX" };

		public static final String EXPORTS[] = { "CLASS_LIST" };

		/*
		 * @see com.sap.vmc.profiling.rfc.AbstractHandler#handleRequest(com.sap.conn.jco.JCoParameterList,
		 *      com.sap.conn.jco.JCoParameterList)
		 */
		@Override
		protected void handleRequest(final JCoParameterList imports,
				final JCoParameterList exports) {

			String sessionDir = imports.getString(IMPORTS[0]);
			int vmIndex = imports.getInt(IMPORTS[1]);
			int gcIndex = imports.getInt(IMPORTS[2]);
			ProfilingSession session = new ProfilingSession(sessionDir);
			ReferenceTraceEvaluation evaluation = evaluate(session);
			if (evaluation != null) {
				JCoTable table = exports.getTable(EXPORTS[0]);
				if (table != null) {
					// Both indices are used directly as list positions; this code does no range
					// check.
					ReferenceTraceEvaluation.Vm vm = evaluation.vms
							.get(vmIndex);
					ReferenceTraceEvaluation.Gc gc = vm.gcs.get(gcIndex);
					// One row per class in the GC's top view: column 0 is the class object's
					// string form and column 1 is its instance count.
					for (ReferenceTraceEvaluation.ClassInfo classInfo : gc.topView.classInfos) {
						table.appendRow();
						table.setValue(0, classInfo.classObject.toString());
						table.setValue(1, classInfo.instanceCount);
					}
				}
			}
		}
	}

	/**
	 * Provides a reference chain for a given gc, top view, class.
	 */
	public static class Chain extends AbstractHandler {

		/**
		 * After the session, VM and GC positions, CLASS_INDEX and CHAIN_INDEX select the class and
		 * the chain, and all are passed unchanged to getChain.
		 */
		public static final String IMPORTS[] = { "SESSION_DIR", "VM_INDEX",
				"GC_INDEX", "CLASS_INDEX", "CHAIN_INDEX" };

		public static final String EXPORTS[] = { "CHAIN" };

		/*
		 * @see com.sap.vmc.profiling.rfc.AbstractHandler#handleRequest(com.sap.conn.jco.JCoParameterList,
		 *      com.sap.conn.jco.JCoParameterList)
		 */
		@Override
		protected void handleRequest(final JCoParameterList imports,
				final JCoParameterList exports) {

			String sessionDir = imports.getString(IMPORTS[0]);
			int vmIndex = imports.getInt(IMPORTS[1]);
			int gcIndex = imports.getInt(IMPORTS[2]);
			int classIndex = imports.getInt(IMPORTS[3]);
			int chainIndex = imports.getInt(IMPORTS[4]);
			ProfilingSession session = new ProfilingSession(sessionDir);
			try {
				// A null result leaves the table empty.
				RefChainEntry chain = (RefChainEntry) ReferenceTraceEvaluation.getChain(session,
						vmIndex, gcIndex, classIndex, chainIndex);
				if (chain != null) { // if retrieving chain did not fail
					JCoTable table = exports.getTable(EXPORTS[0]);
					if (table != null) {
						// Walks from the returned entry back through prev() until null, writing
						// one row per entry; because chain was checked for null first, at least
						// one row is written.
						do {
							table.appendRow();
							table.setValue(0, chain.toString());
							chain = chain.prev();
						} while (chain != null);
					}
				}
			} catch (IOException exc) {
				// A failure to read the chain is traced at severity 500 and printed; the table
				// stays empty and no exception reaches the caller.
				Location loc = Location.getLocation(ReferenceTraceUIHandler.class);
				loc.traceThrowableT(500, "Could not retrieve reference chain in profiling session "
						+ session.getDirectory(), exc);
				exc.printStackTrace();
			}
		}
	}

	/**
	 * Returns null instead of throwing when the evaluation cannot be read, after tracing and
	 * printing the IOException; callers test for null and then write no rows.
	 */
	private static ReferenceTraceEvaluation evaluate(ProfilingSession session) {
		try {
			return ReferenceTraceEvaluation.evaluate(session);
		} catch (IOException exc) {
			Location loc = Location.getLocation(ReferenceTraceUIHandler.class);
			loc
					.traceThrowableT(500,
							"Could not evaluate ReferenceTrace of profiling session "
									+ session.getDirectory(), exc);
			exc.printStackTrace();
			return null;
		}
	}
}
