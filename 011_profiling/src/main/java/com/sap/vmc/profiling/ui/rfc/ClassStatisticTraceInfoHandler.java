/*
 * Serves an RFC that lists the VMs found in a profiling session, with the number of garbage
 * collections recorded for each. The session directory comes from the SESSION_DIR import. Each VM
 * from the class statistic evaluation becomes one export row holding its unique id, a display name
 * and its GC count. If evaluation fails, the error is logged and the table gets no rows.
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
import com.sap.vmc.profiling.store.ClassStatisticTraceEvaluation;
import com.sap.vmc.profiling.store.ProfilingSession;

import java.io.IOException;
import java.util.List;

/**
 * A <code>Handler</code> for a RFC which gives back basic info about VMs and used GCs. 
 * 
 */
public class ClassStatisticTraceInfoHandler implements Handler {


	private static final String IMP_PROF_SESSION_DIR = "SESSION_DIR";

	/**
	 * Export table that receives one row per VM.
	 */
	private static final String EXP_VM_GC_LIST = "VM_GC_LIST";

	/**
	 * VM_INDEX is filled with the VM's unique id, not its index; the index appears only inside
	 * VM_NAME.
	 */
	private static final String RES_VM_INDEX = "VM_INDEX";
	private static final String RES_VM_NAME = "VM_NAME";
	private static final String RES_GC_COUNT = "GC_COUNT";

	private Location loc = Location.getLocation(this);

	public void init(HandlerContext context) throws HandlerAbortException {
	}

	public void destroy() {
	}

	public void handleRequest(Call functionCall) 
	throws AbapException, HandlerAbortException {
		loc.entering("handleRequest");
		
		JCoParameterList imports = functionCall.getCallDescription().getImportParameterList();
		JCoParameterList exports = functionCall.getCallDescription().getExportParameterList();	

		JCoTable result = exports.getTable(EXP_VM_GC_LIST);

		// A missing directory name aborts the call before a session is built.
		String sessionDir = imports.getString(IMP_PROF_SESSION_DIR);
		if (sessionDir == null) {
			throw new NullPointerException("SESSION_DIR=null");
		}

		loc.debugT("evaluating profiling session in dir \"" + sessionDir + "\"");
		ProfilingSession pSession = new ProfilingSession(sessionDir);

		try{
			// Only this evaluation can raise the IOException caught below, so on failure no row
			// has been appended yet.
			ClassStatisticTraceEvaluation evaluation = ClassStatisticTraceEvaluation.evaluate(pSession);

			List<ClassStatisticTraceEvaluation.Vm> vms = evaluation.vms;
			loc.debugT("found information about " + vms.size() + " VMs.");
			for(int i=0; i<vms.size(); i++){
				result.appendRow();
				ClassStatisticTraceEvaluation.Vm theVM = vms.get(i);
								
				// Built as "VM <index> (<unique id>)", so index 2 with unique id 17 gives "VM 2
				// (17)".
				StringBuffer vmName = new StringBuffer("VM ");
				vmName.append(theVM.vmInfo.getVmIndex()).append(" (");
				vmName.append(theVM.vmInfo.getVmUniqueId()).append(")");
				
				
				result.setValue(RES_VM_INDEX, theVM.vmInfo.getVmUniqueId());
				result.setValue(RES_VM_NAME,  vmName.toString());
				// GC_COUNT is the size of the VM's list of recorded GCs.
				result.setValue(RES_GC_COUNT, theVM.gcs.size());
			}
	
		} catch (IOException e) {
			// Failure is logged and printed, and the handler still returns normally with an empty
			// table.
			loc.catching(e);
			loc.errorT("Could not evaluate ClassStatisticsTrace of profiling session "+pSession.getDirectory());
			e.printStackTrace();
		}
		loc.exiting("handleRequest");
	}
}
