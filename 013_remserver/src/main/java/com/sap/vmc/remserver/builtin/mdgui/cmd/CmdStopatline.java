package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.MDLog;
import com.sap.vmc.remserver.builtin.mdgui.migration.BreakpointSpec;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;
import com.sap.vmc.remserver.builtin.mdgui.migration.EventRequestSpec;
import com.sun.jdi.NativeMethodException;
import com.sun.jdi.request.EventRequest;

import java.util.Iterator;

/**
 * MDGui corresponding command part for 'jdb'<br>
 * <br>
 * 'stop at <class id>:<line> [if <cond>]' command
 * <pre>
 * Set a breakpoint at the specified line. The line must be the first
 * line of a Java statement. It cannot be a comment (blank line), an
 * open or close brace on a line by itself, a part of a Java statement
 * that extends over multiple lines, or a non-executable Java statement
 * such as an interface or abstract method declaration or a field
 * declaration.
 * GIVEN PARAMETER AS STRING!!!!!!!!!
 * </pre>
 */
public class CmdStopatline extends MDCommand{


	/**
	 * constructor (setting of all StopfileOption's)
	 */
	public CmdStopatline() {
		_optionStore.setArgType(MDCommandOption.ArgType.STRING);
		_optionStore.setConnectionNeeded(true);  // requires Connection to the Debuggee
		_optionStore.setReturningStatus(true); // the real result state is returned
		_optionStore.setUpdatesStopfile(true); // and update the Stopfile
	}

	@Override
	public MDResult execute(DebugWorkflow debugWorkflow) throws Exception {
		// parsing
        String[] parms = parseAtLine(_optionStore.getStringParm());
		try {
			// A non-numeric line makes Integer.valueOf throw NumberFormatException, reported by
			// the generic catch.
			setBreakpoint(parms[0], Integer.valueOf(parms[1]), parms[2]);
		} catch (ClassNotFoundException exc) {
			_res.setError(this, "execute", "ClassNotFoundException: "+exc);
		} catch (NativeMethodException e) {
			_res.setError(this, "execute", "NativeMethodException: "+e);
		} catch (Exception e) {
			_res.setError(this, "execute", "Exception: "+e);
		}
		return _res;
	}

	/**
	 * Help method to parse atline strings to <br>
	 * <br>
	 * aStr has format <br>
	 * <br>
	 * <classname>:<linenumber><blank><expr> <br>
	 * <br>
	 * return has array of 3 elements: <br>
	 * <ul>
	 * <li>[0] <br>
	 * <classname></li>
	 * <li>[1] <br>
	 * linenumber</li>
	 * <li>[2] <br>
	 * cond (pattern: blank at illegal signs)</li>
	 * </ul>
	 * 
	 * @param sOpt option string to be parsed
	 * @return String[] as described by aStr formating
	 */
	public static String[] parseAtLine(String sOpt){
        String[] sOpt2Return = {"", "", "" };
		// Parse classname
        String[] parms = sOpt.split(":");
        sOpt2Return[0] = parms[0]; 
        String[] parms2 = parms[1].split(" ");
        sOpt2Return[1] = parms2[0];
        // A condition is taken only when exactly one blank follows the line; "42 a > b" splits
        // into four parts and drops the condition.
        if( parms2.length==2){
			sOpt2Return[2] = parms2[1];
		}
		return sOpt2Return;
	}
    	/**
	 * Set a breakpoint by class location and line number. The class may not yet have been
	 * prepared.
	 */
	private void setBreakpoint(String classPattern, int lineNumber, String expr) throws ClassNotFoundException, NativeMethodException {
		int suspendPolicy = EventRequest.SUSPEND_ALL;
		EventRequestSpec breakpoint = Env.specList.createBreakpoint(classPattern, lineNumber, expr);

		// evaluate if equal breakpoint exist
		Iterator iter = Env.specList.eventRequestSpecs().iterator();
		while(iter.hasNext()){
			EventRequestSpec aspec = (EventRequestSpec) iter.next();
			if( aspec instanceof BreakpointSpec ){
				// compare equal class
				if(aspec.equals(breakpoint)){
					MDLog.l(this, "setBreakpoint", "Duplicate Line-BP recognized - skipping");
					return;
				}
			}
		}		
		
		// Every hit suspends all threads.
		breakpoint.suspendPolicy = suspendPolicy;
		// Eager resolving lets the breakpoint be set before the class is prepared.
		Env.specList.addEagerlyResolve(breakpoint);
	}
    
}
