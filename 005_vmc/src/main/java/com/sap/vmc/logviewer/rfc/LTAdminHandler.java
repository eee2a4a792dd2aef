package com.sap.vmc.logviewer.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.logging.Category;
import com.sap.vmc.logging.Location;
import com.sap.vmc.logging.LogController;
import com.sap.vmc.logging.Severity;

/**
 * RFC handler to administer effective severities
 * for log controllers.
 */
public class LTAdminHandler implements Handler {

	// trace location of this handler
	private Location loc;

	// parameters of JCo function modules
	protected static final String PARAM_LT_LC = "LOG_CONTROLLER";
	protected static final String PARAM_LT_SEV = "SEVERITY";
	protected static final String PARAM_LT_FCODE = "FCODE";

	// function codes in the parameter PARAM_LT_FCODE
	protected static final String PARAM_FC_SET = "S";
	protected static final String PARAM_FC_RESET = "R";
	
	public void init(HandlerContext context)
			throws HandlerAbortException {
		
		// trace file location for logging info
		loc = Location.getLocation(this.getClass().getName());
	}

	public void destroy() {
	}

	public void handleRequest(Call functionCall)
			throws AbapException, HandlerAbortException {
	
		// The trace level is read once, so the entering and exiting records stay paired even if
		// the level changes during the call.
		boolean path = loc.bePath();
		if (path) {
			loc.entering("handleRequest()");
		}
	
		// which outside (ABAP) function was called
		JCoFunction currentCall = functionCall.getCallDescription();
	
		if (path) {
			if (currentCall != null) {
				loc.pathT("called by ABAP function " +
						currentCall.getName());
			} else {
				loc.pathT("calling JCoFunction is NULL!");
			}
		}
		
		JCoParameterList imports = currentCall.getImportParameterList();
		if (imports == null) {
			if (path) {
				loc.pathT("JCoParameterList imports is NULL!");
			}
		} else {
			if (path) {
				loc.pathT("Got imports parameter list.");
			}
			// various imports to describe log controller and severity to
			// set, different actions may be called according to passed
			// function code
			String paramLTLogCtrl = imports.getString(PARAM_LT_LC);
			// The severity is read for every function code but used only when setting.
			int paramLTSev		  = imports.getInt(PARAM_LT_SEV);
			String paramLTFcode   = imports.getString(PARAM_LT_FCODE);
			boolean paramLTSet	  = false;
			boolean paramLTReset  = false;
			// Codes match case-insensitively. A null or unknown code sets neither flag and ends in
			// the error branch, so no controller is changed.
			if (paramLTFcode != null) {
				if (paramLTFcode.equalsIgnoreCase(PARAM_FC_RESET)) {
					paramLTReset = true;
				} else if (paramLTFcode.equalsIgnoreCase(PARAM_FC_SET)) {
					paramLTSet = true;
				}
			}
			// A null name becomes the empty string, which does not start with "/" and so resolves
			// as a location.
			paramLTLogCtrl = (paramLTLogCtrl == null) ? "" : paramLTLogCtrl.trim();
			// first character indicates category vs. location
			Object o =
				paramLTLogCtrl.startsWith("/")?
					(Object) Category.getCategory(paramLTLogCtrl):
					(Object) Location.getLocation(paramLTLogCtrl);

			// Reset is checked first; at most one flag can be true because the two codes differ.
			if (paramLTReset) {
				if (path) {
					loc.pathT("Resetting effective severity of log controller " + paramLTLogCtrl);
				}
				// reset all severity settings for the passed log controller
				((LogController) o).resetAll();
			} else if (paramLTSet) {
				if (path) {
					loc.pathT("Setting effective severity of log controller " + paramLTLogCtrl);
				}
				// set the effective severity for the passed log controller
				try {
					((LogController) o).setEffectiveSeverity(paramLTSev);
				} catch (IllegalArgumentException ex) {
					if (path) {
						loc.catching(ex);
					}
					// A rejected severity is logged as an error whatever the trace level, and the
					// call still returns normally to the ABAP caller.
					loc.errorT("Exception while setting effective severity for log controller " +
							paramLTLogCtrl + " to " + Severity.toString(paramLTSev));
				}
			} else {
				// no valid function code passed!
				loc.errorT("Illegal function code <" + paramLTFcode + ">!");
			}
		}

		if (path) {
			loc.exiting("handleRequest()");
		}
	}
}
