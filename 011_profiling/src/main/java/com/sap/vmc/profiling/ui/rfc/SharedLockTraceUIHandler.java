/*
 * Answers three RFC requests about the shared-lock trace of a profiling session: wait and hold
 * times overall, per VM and per lock; the operations for one VM and lock address; and the stack
 * trace of one operation. Each handler builds a ProfilingSession from the SESSION_DIR import and
 * evaluates it again through the shared evaluate helper. It then fills JCo export structures and
 * tables by field position through the static set* helpers, which scale statistic values down by
 * 1000 with rounding and cap them to int. If evaluation fails, the exports are left unfilled.
 */
package com.sap.vmc.profiling.ui.rfc;

import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.logging.Location;
import com.sap.vmc.profiling.MethodLocation;
import com.sap.vmc.profiling.StackTrace;
import com.sap.vmc.profiling.StackTraceIterator;
import com.sap.vmc.profiling.SystemInfoPacket;
import com.sap.vmc.profiling.rfc.AbstractHandler;
import com.sap.vmc.profiling.statistic.StatisticLong;
import com.sap.vmc.profiling.store.ProfilingSession;
import com.sap.vmc.profiling.store.SharedLockTraceEvaluation;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SharedLockTraceUIHandler {
	
	/**
	 * Fills one summary structure with the global times, plus one table row per VM and one table
	 * row per lock.
	 */
	public static class Overview extends AbstractHandler {
		
		/**
		 * Parameter names are read by array position in handleRequest, so reordering these entries
		 * changes which parameter each step reads.
		 */
		public static final String [] IMPORTS = { "SESSION_DIR" };
		public static final String [] EXPORTS = { "GLOBAL_TIMES", "VM_TIMES", "LOCK_TIMES" };
		

		protected void handleRequest(
				JCoParameterList pImports,
				JCoParameterList pExports) {
			final SharedLockTraceEvaluation x_SharedLockTraceEvaluation = SharedLockTraceUIHandler.evaluate(
					new ProfilingSession(pImports.getString(IMPORTS[0])) ); 
			// A null result means evaluation failed with an IOException that was already logged,
			// so no export is touched.
			if ( null != x_SharedLockTraceEvaluation ) {
				JCoStructure x_Global = pExports.getStructure(EXPORTS[0]);
				if ( null != x_Global )
					setTimes(x_Global, x_SharedLockTraceEvaluation.globalTimes);
				JCoTable x_VmTimes = pExports.getTable(EXPORTS[1]);
				if ( null != x_VmTimes ) {
					for ( Iterator<Map.Entry<SystemInfoPacket, SharedLockTraceEvaluation.Times>> it_VmTimes =
							x_SharedLockTraceEvaluation.vmTimes.entrySet().iterator(); it_VmTimes.hasNext(); ) {
						final Map.Entry<SystemInfoPacket, SharedLockTraceEvaluation.Times> me_VmTimes = it_VmTimes.next();
						final SystemInfoPacket x_VmInfo = me_VmTimes.getKey();
						final SharedLockTraceEvaluation.Times x_VmTime = me_VmTimes.getValue();
						// appendRow makes the new row current, so getStructure(0) and
						// getStructure(1) address that row's VM column and times column.
						x_VmTimes.appendRow();
						setVmInfo( x_VmTimes.getStructure(0), x_VmInfo );
						setTimes( x_VmTimes.getStructure(1), x_VmTime );
					}
				}
				JCoTable x_LockTimes = pExports.getTable(EXPORTS[2]);
				if ( null != x_LockTimes ) {
					for ( Iterator<Map.Entry<SharedLockTraceEvaluation.Lock, SharedLockTraceEvaluation.Times>> it_LockTimes =
							x_SharedLockTraceEvaluation.lockTimes.entrySet().iterator(); it_LockTimes.hasNext(); ) {
						final Map.Entry<SharedLockTraceEvaluation.Lock, SharedLockTraceEvaluation.Times> me_LockTimes = it_LockTimes.next();
						final SharedLockTraceEvaluation.Lock x_Lock = me_LockTimes.getKey();
						final SharedLockTraceEvaluation.Times x_LockTime = me_LockTimes.getValue();
						x_LockTimes.appendRow();
						setLock( x_LockTimes.getStructure(0), x_Lock );
						setTimes( x_LockTimes.getStructure(1), x_LockTime );
					}
				}
			}
		}
		
	}
	
	/**
	 * Lists the operations that the evaluation returns for one VM id and one lock address.
	 */
	public static class Operations extends AbstractHandler {
		
		public static final String [] IMPORTS = { "SESSION_DIR", "VM_ID", "LOCK_ADDRESS" };
		public static final String [] EXPORTS = { "OPERATIONS" };
		

		protected void handleRequest(
				JCoParameterList pImports,
				JCoParameterList pExports) {
			final SharedLockTraceEvaluation x_SharedLockTraceEvaluation = SharedLockTraceUIHandler.evaluate(
					new ProfilingSession(pImports.getString(IMPORTS[0])) );
			if ( null != x_SharedLockTraceEvaluation ) {
				// An inactive import leaves its value at zero, and both values are passed on to
				// getOperationsFor.
				int x_VmId = 0;
				long x_Address = 0;
				if ( pImports.isActive(IMPORTS[1]) ) {
					x_VmId = pImports.getInt(IMPORTS[1]);
					if ( x_VmId < 0 )
						x_VmId = 0;
				}
				if ( pImports.isActive(IMPORTS[2]) ) {
					String x_Hex = pImports.getString(IMPORTS[2]);
					if ( null != x_Hex )
						x_Address = parseHexLong(x_Hex);
				}
				JCoTable x_Operations = pExports.getTable(EXPORTS[0]);
				if ( null != x_Operations ) {
					for ( Iterator<SharedLockTraceEvaluation.Operation> it_Ops =
							x_SharedLockTraceEvaluation.getOperationsFor(x_VmId, x_Address).iterator(); it_Ops.hasNext(); ) {
						x_Operations.appendRow();
						// setOperation writes into the row that appendRow just made current.
						setOperation(x_Operations, it_Ops.next());
					}
				}
			}
		}
		
	}
	
	/**
	 * Dumps the frames of one operation's stack trace, one string per row.
	 */
	public static class StackTraceDump extends AbstractHandler {
		
		public static final String [] IMPORTS = { "SESSION_DIR", "OPERATION_INDEX" };
		public static final String [] EXPORTS = { "STACK_TRACE" };


		protected void handleRequest(
				JCoParameterList pImports,
				JCoParameterList pExports) {
			final SharedLockTraceEvaluation x_SharedLockTraceEvaluation = SharedLockTraceUIHandler.evaluate(
					new ProfilingSession(pImports.getString(IMPORTS[0])) );
			if ( null != x_SharedLockTraceEvaluation ) {
				final int pOpIndex = pImports.getInt(IMPORTS[1]);
				final List<SharedLockTraceEvaluation.Operation> x_Ops = x_SharedLockTraceEvaluation.operations;
				// The index is a position in the evaluation's operations list, and an out-of-range
				// value leaves the table without rows.
				if ( (pOpIndex >= 0) && (pOpIndex < x_Ops.size()) ) {
					final StackTrace x_Trace = x_Ops.get(pOpIndex).stackTrace;
					final JCoTable x_Ent_StackTrace = pExports.getTable(EXPORTS[0]);
					if ( (null != x_Trace) && (null != x_Ent_StackTrace) ) {
						final StackTraceIterator it_Trace = x_Trace.iterator();
						// An invalid iterator means there is no frame to write, so the do-while is
						// entered only when there is at least one frame. Each pass writes the
						// current frame before prev() steps on, and the loop ends when prev()
						// returns false.
						if ( it_Trace.isValid() ) {
							do {
								x_Ent_StackTrace.appendRow();
								x_Ent_StackTrace.setValue( 0, it_Trace.getMethodLocation().toString() );
							}
							while ( it_Trace.prev() );
						}
					}
				}
			}
		}
		
	}
	
	
	
	/**
	 * Converts an IOException into a log entry at severity 500 plus a printed stack trace, and
	 * returns null so callers can skip their exports.
	 */
	private static SharedLockTraceEvaluation evaluate(
			final ProfilingSession pProfilingSession) {
		try {
			return SharedLockTraceEvaluation.evaluate(pProfilingSession);
		}
		catch ( IOException exc ) {
			Location loc = Location.getLocation(SharedLockTraceUIHandler.class);
			loc.traceThrowableT(500, "Could not evaluate SharedLockTrace of profiling session "
					+ pProfilingSession.getDirectory(), exc);

			exc.printStackTrace();
			return null;
		}
	}
	
	private static void setVmInfo(
			final JCoStructure pEnt_Vm,
			final SystemInfoPacket pVmInfo) {
		pEnt_Vm.setValue( 0, pVmInfo.getVmUniqueId() );
		pEnt_Vm.setValue( 1, pVmInfo.getVmIndex() );
	}
	
	private static void setLock(
			final JCoStructure pEnt_Lock,
			final SharedLockTraceEvaluation.Lock pLock) {
		// The address is written as lowercase hex without a prefix, the same form that
		// parseHexLong reads back from the LOCK_ADDRESS import.
		pEnt_Lock.setValue( 0, Long.toHexString(pLock.address) );
		pEnt_Lock.setValue( 1, pLock.name );
	}
	
	private static void setTimes(
			final JCoStructure pEnt_Times,
			final SharedLockTraceEvaluation.Times pTimes) {
		setStatisticLong( pEnt_Times.getStructure(0), pTimes.waitTime );
		setStatisticLong( pEnt_Times.getStructure(1), pTimes.holdTime );
	}
	
	private static void setOperation(
			final JCoRecord pEnt_Operation,
			final SharedLockTraceEvaluation.Operation pOperation) {
		final MethodLocation x_Tos = pOperation.stackTrace.getTopOfStack();
		pEnt_Operation.setValue( 0, pOperation.index() );
		pEnt_Operation.setValue( 1, pOperation.type.asChar() );
		// A stack trace without a top frame still yields a row, with a placeholder text in column
		// 2.
		pEnt_Operation.setValue( 2, ((null == x_Tos) ? "<unknown location>" : x_Tos.toString()) );
		setVmInfo( pEnt_Operation.getStructure(3), pOperation.vmInfo );
		setLock( pEnt_Operation.getStructure(4), pOperation.lock );
		setStatisticLong( pEnt_Operation.getStructure(5), pOperation.time );
	}
	
	private static void setStatisticLong(
			final JCoStructure pEnt_StatisticLong,
			final StatisticLong pStatisticLong) {
		// The columns are min, max, count and average in that order; count is not scaled, only
		// capped.
		pEnt_StatisticLong.setValue( 0, long2int(nano2micro(pStatisticLong.min())) );
		pEnt_StatisticLong.setValue( 1, long2int(nano2micro(pStatisticLong.max())) );
		pEnt_StatisticLong.setValue( 2, long2int(pStatisticLong.count()) );
		pEnt_StatisticLong.setValue( 3, long2int(nano2micro(pStatisticLong.average())) );
	}

	private static long nano2micro(
			final long pNanos) {
		// Adding 499 before the integer division rounds to the nearest thousand with halves going
		// down, so 1500 gives 1 and 1501 gives 2.
		return ((pNanos + 499) / 1000);
	}

	private static int long2int(
			final long pLongValue) {
		// Only the upper bound is capped, so 3000000000 becomes 2147483647.
		if ( pLongValue > Integer.MAX_VALUE )
			return Integer.MAX_VALUE;
		return (int)pLongValue;
	}
	
	private static long parseHexLong(
			final String pString) {
		// More than 16 digits cannot fit in 64 bits, so such input is rejected before parsing.
		int len = pString.length();
		if ( len > 16 )
			throw new NumberFormatException(pString);
		long val = 0;
		for ( int i = 0; i < len; i++ ) {
			int d = Character.digit(pString.charAt(i), 16);
			if ( d < 0 )
				throw new NumberFormatException(pString);
			// The value accumulates as a negative number and is negated at the end. For "1a" the
			// steps are -1 and then -26, and the method returns 26. With 16 digits the arithmetic
			// wraps, so "ffffffffffffffff" yields -1, which is the bit pattern that
			// Long.toHexString produces.
			val *= 16;
			val -= d;
		}
		return -val;
	}
	
}
