/*
 * Finds a local variable whose object id equals the integer argument and shows it through
 * CmdShowcompound. It scans each frame of the current thread's stack, reads the values of the
 * visible variables, and parses an id out of each value's toString text. The first match hands off
 * to a new CmdShowcompound with the variable's name and frame index, and that command's result is
 * returned. When nothing matches, the result is NOTINSCOPE.
 */
package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.MDLog;
import com.sap.vmc.remserver.builtin.mdgui.migration.ThreadInfo;
import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.StackFrame;
import com.sun.jdi.Value;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This command returns the content of a compound with a specific object id within the scope of the current frame. The output is formated in XML.
 * 
 */

public class CmdShowcompoundbyid extends MDCommand
{
    private DOMImplementation _impl;
    private Document _doc;
    private Element _doc_root;
    private Element _parent;

	public CmdShowcompoundbyid()
	{
		super();
		
		_optionStore.setConnectionNeeded(true);
		_optionStore.setArgType(MDCommandOption.ArgType.INTEGER);
	}

	@Override
	public MDResult execute(
		DebugWorkflow debugWorkflow)
		throws Exception
	{
		// debugger busy ?
		CmdVmstatus.isCurrentThreadValid(1000L);
		
		List<StackFrame> stack = null;
		
		ThreadInfo threadInfo = ThreadInfo.getCurrentThreadInfo();
		
		if ( threadInfo == null ) {
			// These errors carry a fixed class name string rather than this command.
			_res.setError("DumpMDState", "dumpVars", "Current thread isnt suspended.");
			return _res;
		}
		
		try {
			stack = threadInfo.getStack();
		} catch (IncompatibleThreadStateException exc) {
			_res.setError("DumpMDState", "dumpStack", "Current thread isnt suspended.");
			return _res;
		}

		if (stack == null) {
			_res.setError("DumpMDState", "dumpStack", "Thread is not running (no stack).");
			return _res;
		}
		
		try {
			// The first match wins, in stack order and then in the order of each frame's visible
			// variables.
			int nFrames = stack.size();
			
			// may produce a significant amount of data ...
			for (int i = 0; i < nFrames; i++) {
				StackFrame frame = (StackFrame) stack.get(i);
				
				// may occur that the frame from stack is NULL !?!
				if (frame == null ) {
					continue;
				}
				
				// When a frame has no variable information, visibleVariables throws
				// AbsentInformationException. The outer catch then ends the whole search with an
				// error rather than skipping that frame.
				List<LocalVariable> vars = (List<LocalVariable>)frame.visibleVariables();
				if (vars.size() == 0) {
					continue;
				}			
				
				Map<LocalVariable,Value> values = null;
				try {
					values = (Map<LocalVariable,Value>)frame.getValues(vars);
				}
				catch(Exception exc) {
					MDLog.l(this,"execute", "Variable values are not accessible for frame : " + frame.toString() + " ( " + exc + " )");
					continue;
				}
				Iterator<LocalVariable> it = vars.iterator();
				while(it.hasNext()) {
					LocalVariable entry = (LocalVariable)it.next();
					Value val = (Value)values.get(entry);
					
					if ( val == null ) {
						continue;
					}
					
					String str_uid = "";
					
					// Example: a text such as "instance of java.lang.String(id=1234)" gives idIdx
					// at "id=", endIdx at the next ")" and str_uid "1234". Texts without "id="
					// after position 0, such as primitives, are skipped.
					String idVal = val.toString();
					int idIdx = idVal.indexOf("id=");
					int endIdx = idIdx > 0 ? idVal.indexOf(")", idIdx+1) : -1;
					if(endIdx > 0) {
						str_uid = idVal.substring(idIdx+3, endIdx); 
						MDLog.l(this, "execute", "Current String: " + val.toString() + " / ID: " + str_uid);						
						
						int uid;
						try {
							// An id that does not fit in an int fails to parse, so that variable
							// is skipped.
							uid = Integer.parseInt(str_uid);
						} catch (NumberFormatException nfe) {
							continue;
						}
						if ( uid == _optionStore.getIntParm() ) {
							
							MDLog.l(this,"execute", "Extracting name: " + entry.name() + " in stack " + i);
							CmdShowcompound comp = new CmdShowcompound();
							comp.getOptions().setStringParm(entry.name());
							// The frame index makes CmdShowcompound evaluate the name in that
							// frame instead of the current one.
							comp.getOptions().setIntParm(i);
							return comp.execute(debugWorkflow); 
						}				
					}					
				}
			}
			// This is reached only when no variable in any frame matched.
			_res.setRC(MDResult.MDResultType.NOTINSCOPE);
		} 
		catch (AbsentInformationException aie)
		{
			_res.setError(this, "execute", "Local variable information not available.");
		}
		catch (IncompatibleThreadStateException exc) {
			_res.setError(this, "execute", "Current thread isnt suspended.");
		}
        return _res;
	}
}
