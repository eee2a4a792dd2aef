/*
 * Deletes a line breakpoint. CmdStopatline.parseAtLine splits the argument into class, line number
 * and expression. A spec built from these by Env.specList.createBreakpoint is then handed to
 * delete. Class-lookup and native-method failures become error results.
 */
package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.MDLog;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;
import com.sap.vmc.remserver.builtin.mdgui.migration.EventRequestSpec;
import com.sun.jdi.NativeMethodException;

public class CmdClearline extends MDCommand {
	
	public CmdClearline() {
		_optionStore.setArgType(MDCommandOption.ArgType.STRING);
		_optionStore.setConnectionNeeded(true);
		_optionStore.setReturningStatus(true);
		_optionStore.setUpdatesStopfile(true);
	}

	@Override
	public MDResult execute(DebugWorkflow debugWorkflow) throws Exception {
		
		String[] parms =  CmdStopatline.parseAtLine(_optionStore.getStringParm());
		
		try {
			// A line part that is not a number makes Integer.valueOf throw NumberFormatException,
			// which leaves execute because it is not caught here.
			removeBreakpoint(parms[0], Integer.valueOf(parms[1]), parms[2]);
		} catch (ClassNotFoundException exc) {
			_res.setError(this, "execute", "ClassNotFoundException: " + exc);
		} catch (NativeMethodException e) {
			_res.setError(this, "execute", "NativeMethodException: " + e);
		}
		
		return _res;
	}
	
	private void removeBreakpoint(String classId, int lineNumber, String expr)
									throws ClassNotFoundException, NativeMethodException {
		EventRequestSpec breakpoint;
		breakpoint = Env.specList.createBreakpoint(classId, lineNumber, expr);
		// A null spec is only logged, so an unknown breakpoint produces no error result.
		if (breakpoint != null) {
			MDLog.l("Remove:", breakpoint.toString());
			Env.specList.delete(breakpoint);
		} else {
			MDLog.l(this, "removeBreakpoint", "Breakpoint not found: "
					+ classId + " / " + lineNumber + " / " + expr);
		}
	}

}
