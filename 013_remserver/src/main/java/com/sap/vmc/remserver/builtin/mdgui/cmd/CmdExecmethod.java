/*
 * Invokes a method on an object in the debuggee and returns the value it gives back. The argument
 * has the form "expression;methodName". The expression is evaluated in the current frame through
 * CmdGetsetexp.evaluate. When it yields an object reference, the first method of that name on the
 * object's runtime type is invoked on the current thread with no arguments. Each kind of failure
 * becomes an error message in the result.
 */
package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.MDLog;
import com.sap.vmc.remserver.builtin.mdgui.migration.ThreadInfo;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.InvocationException;
import com.sun.jdi.Method;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.Value;
import com.sun.tools.example.debug.expr.ParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * This method executes a method of a class as an expression.
 * 
 */

public class CmdExecmethod extends MDCommand {
	public CmdExecmethod() {
		super();

		// The command needs a debuggee connection and takes one string argument, which execute
		// splits on semicolons.
		_optionStore.setConnectionNeeded(true);
		_optionStore.setArgType(MDCommandOption.ArgType.STRING);
	}

	@Override
	public MDResult execute(DebugWorkflow debugWorkflow) throws Exception {
		String parm = _optionStore.getStringParm();
		// Example: "this.list;size" gives parms[0] = "this.list" and parms[1] = "size". Without a
		// semicolon there is no parms[1], and if the expression yields an object, reading it
		// throws into the generic catch below.
		String[] parms = parm.split(";");

		Value ret = null;
		try {
			MDLog.l(this, "execute", ": " + parm);

			ThreadInfo threadInfo = ThreadInfo.getCurrentThreadInfo();

			// A suspended thread with a frame is needed both for evaluating the expression and for
			// invoking the method on that thread.
			if (threadInfo == null || threadInfo.getCurrentFrame() == null) {
				_res.setError(this, "execute", "No thread info");
				return _res;
			}

			Value val = CmdGetsetexp.evaluate(parms[0]);
			// Primitive and null results skip the invocation, so ret stays null and the result
			// gets neither a value nor an error.
			if (val instanceof ObjectReference) {
				ObjectReference obj = (ObjectReference) val;
				ReferenceType refType = obj.referenceType();

				// Only the first method with this name is used, with an empty argument list. If no
				// method matches, get(0) throws and the generic catch reports it.
				List<Method> methods = refType.methodsByName(parms[1]);
				List<Value> methodArguments = new ArrayList<Value>();

				// INVOKE_SINGLE_THREADED resumes only this thread for the call, so the other
				// threads stay suspended.
				ret = obj.invokeMethod(threadInfo.getThread(), methods.get(0),
						methodArguments, ObjectReference.INVOKE_SINGLE_THREADED);
			}

			MDLog.l(this, "execute", "Result: " + (ret != null ? ret.toString()
					: "<null>"));

			// The result added to the output is the value the invoked method returned; it also
			// goes to the log.
			if (ret != null) {
				_res.addValue(ret.toString());
			}
		} catch (InvocationException ie) {
			_res.setError(this, "execute", "Exception in expression: " + ie);
		} catch (ParseException pe) {
			_res.setError(this, "execute", "Exception in parsing: " + pe);
		} catch (IncompatibleThreadStateException itse) {
			_res.setError(this, "execute", "Exception in execution env: "
					+ itse);
		} catch (Exception ex) {
			_res.setError(this, "execute", "Exception: " + ex);
		}
		return _res;
	}

}
