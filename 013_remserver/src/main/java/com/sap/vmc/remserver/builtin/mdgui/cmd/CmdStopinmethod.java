package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.MDLog;
import com.sap.vmc.remserver.builtin.mdgui.migration.BreakpointSpec;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;
import com.sap.vmc.remserver.builtin.mdgui.migration.EventRequestSpec;
import com.sun.jdi.NativeMethodException;
import com.sun.jdi.request.EventRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * MDGui corresponding command part for 'jdb'<br>
 * <br>
 * 'stop in <class id>.<method>' command<br>
 * 'stop in <class id>.<method>(argnamelist)' command<br>
 * <pre>
 * GIVEN PARAMETER AS STRING!!!!!!!!!
 * </pre>
 */
public class CmdStopinmethod extends MDCommand {

	
	/**
	 *  constructor (setting of all StopfileOption's)
	 */
	public CmdStopinmethod() {
		_optionStore.setArgType(MDCommandOption.ArgType.STRING);
		_optionStore.setConnectionNeeded(true);   // requires Connection to the Debuggee
		_optionStore.setReturningStatus(true);    // the real result state is returned
		_optionStore.setUpdatesStopfile(true);    // and update the Stopfile
	}


	@Override
	public MDResult execute(DebugWorkflow debugWorkflow) throws Exception {
		// parsing of STRING option
		// parms: 0=classname / 1=method name / 2=argstring / 3=condition
		String[] parm = parseInMethod(_optionStore.getStringParm());
		// store values
		List<String> argList = new ArrayList<String>();
        // split the argument string into the single arguments
        if( parm[2].length() > 0) {
            String[] arguments = parm[2].split(",");
            for (String item: arguments ){
                argList.add(item);
            }
        }
		try {
            MDLog.l(this, "execute", "Setting BP for "+parm[0]+"-"+parm[1]+" with "+argList.toString()+" and "+parm[3]);
			// set Breakpoint
			setBreakpoint(parm[0],parm[1],argList,parm[3]);
        } catch(ClassNotFoundException exc) {
			_res.setError(this, "execute", "ClassNotFoundException: "+exc);
		} catch (NativeMethodException e) {
            _res.setError(this, "execute", "NativeMethodException: "+e);
        } catch (Exception e) {
			_res.setError(this, "execute", "Exception: "+e);
		}
		return _res;
	}
	
	/**
	 * Help method to parse stopInMethod parameter strings to <br>
	 * <br>
	 * aStr has format <br>
	 * <br>
	 * <classname>.<method> <br>
	 * or <br>
	 * <classname>.<method>(arglist) <br>
	 * or <br>
	 * <classname>.<method> <extra text>
	 * <br> then the whole extra text will be treated as condition
	 * or <br>
	 * <classname>.<method>(arglist) <extra text> <br> then the whole extra text will be treated as condition
	 * <br>
	 * return has array of 4 elements: <br>
	 * <ul>
	 * <li>[0] <br>
	 * class name of method</li>
	 * <li>[1] <br>
	 * method name</li>
	 * <li>[2] <br>
	 * argument list from method to get uniqueness</li>
	 * <li>[3] <br>
	 * condition (pattern: blank at illegal signs)</li>
	 * </ul>
	 */
	public static String[] parseInMethod(String strOpt){
		String[] parmsReturn = { "", "", "", "" };
        int methNameStart;
        int methNameEnd;
		String parms[] = strOpt.split(" ");

        // With '(' present the method name ends at the last '(' and the class ends at the last '.'
        // before it, so dots inside arguments don't split the class.
        if ( parms[0].lastIndexOf("(") > 0){
            methNameEnd = parms[0].lastIndexOf("(");
            methNameStart = parms[0].substring(0, methNameEnd).lastIndexOf(".");
            parmsReturn[0] = parms[0].substring(0, methNameStart); //package and classname
        } else {
            // Without '(' the last '.' separates class and method; input with no '.' throws
            // StringIndexOutOfBoundsException.
            parmsReturn[0] = parms[0].substring(0, parms[0].lastIndexOf(".")); //package and classname
            methNameStart = parms[0].lastIndexOf(".");
            methNameEnd = parms[0].length();
        }
        parmsReturn[1] = parms[0].substring(methNameStart+1, methNameEnd); //method name 
        // "()" gives a difference of 1 and leaves the argument string empty; with no parentheses
        // both indexes are -1 and it stays empty too.
        int methArgStart = parms[0].indexOf("(");
        int methArgEnd = parms[0].indexOf(")");
		if ( methArgEnd - methArgStart > 1 ){
            parmsReturn[2] = parms[0].substring(methArgStart + 1, methArgEnd); // method arguments
		}
		// everything after the first blank is the condition
		int cond = strOpt.indexOf(" ");
		if( cond > 0 ){
			parmsReturn[3] = strOpt.substring(cond);
		}
			
		return parmsReturn;
	}
	
	
	/**
	 * Set the method breakpoint with the given method name.
	 */
	private void setBreakpoint(String classPattern, String methodId, List<String> argList, String condition)
          throws ClassNotFoundException, NativeMethodException, Exception {

		int suspendPolicy = EventRequest.SUSPEND_ALL;
		EventRequestSpec breakpoint = Env.specList.createBreakpoint(classPattern, methodId, argList, condition);

		// evaluate if equal breakpoint exist
		Iterator iter = Env.specList.eventRequestSpecs().iterator();
		while(iter.hasNext()){
			EventRequestSpec aspec = (EventRequestSpec) iter.next();
			if( aspec instanceof BreakpointSpec ){
				// compare equal class
				if(aspec.equals(breakpoint)){
					MDLog.l(this, "setBreakpoint", "Duplicate Method-BP recognized - skipping");
					return;
				}
			}
		}		
		
		breakpoint.suspendPolicy = suspendPolicy;
		// Resolution is eager so the breakpoint can be registered before the class loads.
		Env.specList.addEagerlyResolve(breakpoint);
	}

}
