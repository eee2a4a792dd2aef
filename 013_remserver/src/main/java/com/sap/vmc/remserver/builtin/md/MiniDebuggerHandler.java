package com.sap.vmc.remserver.builtin.md;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.remserver.builtin.mdgui.migration.TTY;

/**
 * The text console of the mini debugger (RFM SVMCRT_ADMIN_MINIDBG_CMD): each
 * call runs the command line of import COMMAND (several lines run one after
 * the other; an empty line on the first call opens the session) and returns
 * the whole debugger screen in export RESULT. The console is the one of
 * mdgui.migration, which the graphical front end uses too.
 */
public class MiniDebuggerHandler implements Handler {

	/**
	 * The handler keeps no state of its own between calls.
	 */
	public void init(HandlerContext context) throws HandlerAbortException {
	}

	public void handleRequest(Call functionCall) throws AbapException, HandlerAbortException {
		JCoFunction function = functionCall.getCallDescription();
		String command = function.getImportParameterList().getString("COMMAND");
		// A missing COMMAND counts as empty and surrounding blanks are dropped, so a blank command
		// opens the session just as an empty one does.
		function.getExportParameterList().setValue("RESULT", TTY.debugcommand(command == null ? "" : command.trim()));
	}

	public void destroy() {
	}
}
