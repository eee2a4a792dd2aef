/*
 * Deletes a method breakpoint. CmdStopinmethod.parseInMethod splits the argument into class,
 * method, argument list and expression. The argument list is split on commas. A spec built from
 * these parts by Env.specList.createBreakpoint is handed to delete. Each exception raised while
 * removing is reported as an error result rather than thrown.
 */
package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.MDLog;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;
import com.sap.vmc.remserver.builtin.mdgui.migration.EventRequestSpec;
import com.sun.jdi.NativeMethodException;

import java.util.ArrayList;
import java.util.List;

/**
 * clears a method breakpoint
 *
 */
public class CmdClearmethod extends MDCommand {
	
	public CmdClearmethod() {
		_optionStore.setArgType(MDCommandOption.ArgType.STRING);
		_optionStore.setConnectionNeeded(true);
		_optionStore.setReturningStatus(true);
		_optionStore.setUpdatesStopfile(true);
	}

	@Override
	public MDResult execute(DebugWorkflow debugWorkflow) throws Exception {
		
		String[] parm = CmdStopinmethod.parseInMethod( _optionStore.getStringParm() );
		
		List<String> argList = new ArrayList<String>();
		// An empty argument part gives an empty list. Without this check, split would give a list
		// holding one empty string. For example, "int,java.lang.String" becomes two entries.
		if ( parm[2].length() > 0 ) {
			// seperate parms
			String[] arguments = parm[2].split(",");
			for (String item: arguments)
				argList.add(item);
		}
		
		try {
			MDLog.l("this", "execute", "Setting BP for " + parm[0] + "-" + parm[1] + " with " + argList.toString() + " and " + parm[3]);
			removeBreakpoint(parm[0], parm[1], argList, parm[3]);
		} catch (ClassNotFoundException exc) {
			_res.setError(this, "execute", "ClassNotFoundException: " + exc);
		} catch (NativeMethodException e) {
			_res.setError(this, "execute", "NativeMethodException: " + e);
		} catch (Exception e) {
			_res.setError(this, "execute", "Exception: " + e);
		}
		
		return _res;
	}
	
	private void removeBreakpoint(String classId, String method, List<String> argList, String expr) throws ClassNotFoundException, NativeMethodException, Exception
    {
        byte suspendPolicy = 2;
        
        EventRequestSpec breakpoint = Env.specList.createBreakpoint(classId, method, argList, expr);
        // A null spec is only logged, and the command returns without an error.
        if (breakpoint != null) {
            MDLog.l("Remove:", breakpoint.toString());
        	Env.specList.delete(breakpoint);
        } else {
            MDLog.l(this, "removeBreakpoint", "Breakpoint not found: " + classId + " / " + method + " / " + argList.toString() + " / " + expr);
        }
    }

}
