/*
 * Handles an RFC call that asks OverviewMonitor to condense its buffered data and reports the
 * result in the NO_DATA export flag. init stores the function module name, which is used only in
 * the info log lines of init and destroy.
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
 * This Class defines the handler for a special FM to signal the JARMmonitor to condense its current buffer data.
 */

public class CondenseData implements Handler {

	private String fctModuleName;
	
	private static final Location LOC = Location.getLocation(CondenseData.class);

	/* (non-Javadoc)
	 * @see com.sap.vmc.RFCContainer.Handler#handleRequest(com.sap.vmc.RFCContainer.Call)
	 */
	public void handleRequest(Call functionCall) throws AbapException,
			HandlerAbortException {
		JCoFunction function = functionCall.getCallDescription();

	    JCoParameterList exports = function.getExportParameterList();
		
		// Only a return value of exactly 1 sets NO_DATA to 'X'; any other value sets it to a
		// blank, so the flag is written on every call.
		if (OverviewMonitor.triggerCondesing() == 1)
			exports.setValue("NO_DATA", 'X');
		else
			exports.setValue("NO_DATA", ' ');
		
	}

	/* (non-Javadoc)
	 * @see com.sap.vmc.RFCContainer.Handler#init(com.sap.vmc.RFCContainer.HandlerContext)
	 */
	public void init(HandlerContext context) throws HandlerAbortException {
		this.fctModuleName = context.getFunctionModuleName();
		if (LOC.beLogged(300)) {
			LOC.infoT("Initialized FM <" + this.fctModuleName + '>');
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.vmc.RFCContainer.Handler#destroy()
	 */
	public void destroy() {
		if (LOC.beLogged(300)) {
			LOC.infoT("Handler for FM <" + this.fctModuleName + "> destroyed!");
		}
	}
}
