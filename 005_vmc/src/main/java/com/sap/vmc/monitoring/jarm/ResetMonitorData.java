/*
 * Handles an RFC call by resetting OverviewMonitor data for the monitor type given in the
 * RESET_TYPE import parameter; init stores the function module name that the error log later uses.
 */
package com.sap.vmc.monitoring.jarm;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.logging.Location;
import com.sap.vmc.monitor.jarm.OverviewMonitor;

/**
 * This RFC handler resets all monitor data according to the given type
 * of monitors.
 */
public class ResetMonitorData implements Handler {

	/**
	 * Stays null until init runs, and the error message then shows null.
	 */
	private String fctModuleName;
	
	private static final Location LOC = Location.getLocation(ResetMonitorData.class);
	
	public void handleRequest(Call functionCall) throws AbapException, HandlerAbortException {
		
		JCoFunction function = functionCall.getCallDescription();
		JCoParameterList imports = function.getImportParameterList();
		int type = imports.getInt("RESET_TYPE");
		
		// Passes only types 0 to 3 on. Any other value is logged at level 500 when that level is
		// enabled and is rejected with the ABAP exception INVALID_TYPE, so nothing is reset.
		switch (type) {
			case 0:
			case 1:
			case 2:
			case 3:
				OverviewMonitor.resetMonitorData(type);
				break;
			default : 
				if (LOC.beLogged(500)) {
					LOC.errorT("Illegal value of RESET_TYPE in " + fctModuleName);
				}
				throw new AbapException("INVALID_TYPE");
		}
	}

	public void init(HandlerContext context) throws HandlerAbortException {
	
		fctModuleName = context.getFunctionModuleName();
		if (LOC.beLogged(300)) {
			LOC.infoT("Initialized FM <" + fctModuleName + '>');
		}
	}

	public void destroy() {
		
		if (LOC.beLogged(300)) {
			LOC.infoT("Handler for FM <" + fctModuleName + "> destroyed!");
		}
	}
}
