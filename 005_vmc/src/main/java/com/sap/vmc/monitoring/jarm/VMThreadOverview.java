/*
 * Answers a function module call by filling the exported VMTHREADS table with one row per
 * application VM thread reported by OverviewMonitor. handleRequest writes each row's name, a "VM
 * <index>" sort key and an icon chosen by whether the thread is active. It then calls
 * fillVMThreadStateOverview to fill that row's nested OVERVIEW table with detail rows. init stores
 * the function module name that destroy later logs.
 */
package com.sap.vmc.monitoring.jarm;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.logging.Location;
import com.sap.vmc.monitor.jarm.ApplVmThreadOverview;
import com.sap.vmc.monitor.jarm.OverviewMonitor;
import com.sap.vmc.util.rfc.Formatter;

public class VMThreadOverview implements Handler {
	
	private String fctModuleName;
	
	private static final Location LOC = Location.getLocation(SummaryOfRequests.class);

	/* (non-Javadoc)
	 * @see com.sap.vmc.RFCContainer.Handler#handleRequest(com.sap.vmc.RFCContainer.Call)
	 */
	public void handleRequest(Call functionCall) throws AbapException,
			HandlerAbortException {

		JCoFunction function = functionCall.getCallDescription();
		JCoParameterList exports = function.getExportParameterList();
		
		JCoTable table = exports.getTable("VMTHREADS");
		// Cleared first so that rows from an earlier call on the same table do not remain ahead of
		// the new ones.
		table.clear();
		
		ApplVmThreadOverview[] overview = OverviewMonitor.getApplVMThreads();
		
		// A null result from the monitor leaves the table empty instead of failing.
		if(overview != null) {
			for(int i = 0; i < overview.length; i++) {
				table.appendRow();
				table.setValue("NAME", overview[i].threadName);
				// The sort key is text built from the VM index, so a vmIndex of 3 gives "VM 3".
				table.setValue("SORT_VALUE", "VM " + String.valueOf(overview[i].vmIndex));
				if(overview[i].active) {
					table.setValue("ICON", "@9P@");				
				} else {
					table.setValue("ICON", "@9O@");
				}
				// Must come after appendRow, because the nested table is read from the row that
				// was just appended.
				fillVMThreadStateOverview(table, overview[i]);
			}			
		}		
	}

	/* (non-Javadoc)
	 * @see com.sap.vmc.RFCContainer.Handler#init(com.sap.vmc.RFCContainer.HandlerContext)
	 */
	public void init(HandlerContext context) throws HandlerAbortException {
		// Kept so that destroy can name the same function module in its log message.
		fctModuleName = context.getFunctionModuleName();
		if(LOC.beLogged(300)) {
			LOC.infoT("Initialized FM <" + fctModuleName + '>');
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.vmc.RFCContainer.Handler#destroy()
	 */
	public void destroy() {
		if(LOC.beLogged(300)) {
			LOC.infoT("Handler for FM <" + fctModuleName + "> destroyed!");
		}
	}
	
	// DESCR holds the numeric text id of each row's description
	private void fillVMThreadStateOverview(JCoTable table, ApplVmThreadOverview overview) {
		// Reads the OVERVIEW table of the outer table's current row and clears it, so each thread
		// row starts with an empty nested table.
		JCoTable overview_tab = table.getTable("OVERVIEW");
		overview_tab.clear();
		
		overview_tab.appendRow();
		overview_tab.setValue("DESCR", 401);
		overview_tab.setValue("VALUE", overview.vmIndex);
		overview_tab.setValue("ICON", "@GV@");
		
		overview_tab.appendRow();
		overview_tab.setValue("DESCR", 402);
		overview_tab.setValue("VALUE", overview.threadId);
		overview_tab.setValue("ICON", "@GV@");	
		
		overview_tab.appendRow();
		overview_tab.setValue("DESCR", 403);
		overview_tab.setValue("VALUE", Formatter.formatTS(overview.firstTaskTS));
		overview_tab.setValue("ICON", "@GM@");		

		// Rows 401, 402, 403 and this 405 row are written for every thread. An active thread adds
		// five more rows, in the order 406, 407, 409, 408, 404, for nine in all. An inactive
		// thread stops at four rows, with this one set to NO.
		overview_tab.appendRow();
		overview_tab.setValue("DESCR", 405);
		
		if(overview.active){
			overview_tab.setValue("VALUE", "YES");
			overview_tab.setValue("ICON", "@01@");
			
			overview_tab.appendRow();
			overview_tab.setValue("DESCR", 406);
			overview_tab.setValue("VALUE", overview.userName);
			overview_tab.setValue("ICON", "@BM@");
			
			overview_tab.appendRow();
			overview_tab.setValue("DESCR", 407);
			overview_tab.setValue("VALUE", overview.reqName);
			overview_tab.setValue("ICON", "@GV@");
			
			overview_tab.appendRow();
			overview_tab.setValue("DESCR", 409);
			overview_tab.setValue("VALUE", Formatter.formatTS(overview.reqTS));
			overview_tab.setValue("ICON", "@GM@");
			
			overview_tab.appendRow();
			overview_tab.setValue("DESCR", 408);
			overview_tab.setValue("VALUE", Formatter.formatTime(overview.reqTime));
			overview_tab.setValue("ICON", "@1T@");

			overview_tab.appendRow();
			overview_tab.setValue("DESCR", 404);
			overview_tab.setValue("VALUE", Formatter.formatTime(overview.taskTime));
			overview_tab.setValue("ICON", "@1T@");			
			
		} else {
			overview_tab.setValue("VALUE", "NO");
			overview_tab.setValue("ICON", "@02@");
		}		 		
		
		// Writes the filled nested table back into the OVERVIEW field of the current outer row.
		table.setValue("OVERVIEW", overview_tab);
	}	
}
