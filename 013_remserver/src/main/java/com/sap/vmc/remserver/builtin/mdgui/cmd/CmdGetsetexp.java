package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.MDLog;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;
import com.sap.vmc.remserver.builtin.mdgui.migration.ThreadInfo;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.InvocationException;
import com.sun.jdi.StackFrame;
import com.sun.jdi.Value;
import com.sun.tools.example.debug.expr.ExpressionParser;
import com.sun.tools.example.debug.expr.ParseException;

/**
 * This class allows to get values (mandatory: supply only the left hand part of
 * the expression) and/or to set values (supply the expression in the usual
 * syntax), where the values can also be compounds (objects).
 * 
 */

public class CmdGetsetexp extends MDCommand {
	public CmdGetsetexp() {
		super();

		_optionStore.setConnectionNeeded(true);
		_optionStore.setArgType(MDCommandOption.ArgType.STRING);
	}

	@Override
	public MDResult execute(DebugWorkflow debugWorkflow) throws Exception {
		String parm = _optionStore.getStringParm();
		Value val = null;
		try {
			MDLog.l(this, "execute", "Expression: " + parm);

			val = evaluate(parm);

			MDLog.l(this, "execute", "Result: " + (val != null ? val.toString()
					: "<null>"));

			if (val != null) {
				_res.addValue(val.toString());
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

	/**
	 * Evaluate a java expression in the current frame. (Mainly for reuse
	 * purposes by other commands)
	 * 
	 * @param expr
	 *            String containing the expressions
	 * @return Value of the expression
	 * @throws InvocationException
	 * @throws ParseException
	 * @throws Exception
	 */
	public static Value evaluate(String expr) throws InvocationException,
			ParseException, Exception {
		return evaluate(expr, -1);
	}

	/**
	 * Evaluate a java expression.
	 * 
	 * @param expr
	 *            String containing the expressions
	 * @param forFrame
	 *            int number of frame for evaluation, negative for the current frame
	 * @return Value of the expression
	 * @throws InvocationException
	 * @throws ParseException
	 * @throws Exception
	 */
	public static Value evaluate(String expr, int forFrame)
			throws InvocationException, ParseException, Exception {
		Value result = null;

		// The frame getter stays null when no current frame exists, so the parser then has no
		// frame in which to resolve local variables.
		ExpressionParser.GetFrame frameGetter = null;

		ThreadInfo threadInfo = ThreadInfo.getCurrentThreadInfo();

		if (forFrame < 0) {
			MDLog.l(CmdGetsetexp.class, "evaluate", "Evaluting in CurrentFrame");
			if (threadInfo != null && threadInfo.getCurrentFrame() != null) {
				frameGetter = new ExpressionParser.GetFrame() {
					public StackFrame get() throws IncompatibleThreadStateException {
						// The frame is looked up again each time get() is called, so it reflects
						// the thread state at the time of evaluation.
						return threadInfo.getCurrentFrame();
					};
				};
			}
		} else {
			// Frame indexes count from the top of the current thread's stack, with 0 being the
			// innermost frame.
			final int targetFrame = forFrame;
			MDLog.l(CmdGetsetexp.class, "evaluate", "Evaluting in Frame: "
					+ targetFrame);
			frameGetter = new ExpressionParser.GetFrame() {
				public StackFrame get() throws IncompatibleThreadStateException {
					return ThreadInfo.getCurrentThreadInfo().getStack().get(
							targetFrame);
				};
			};
		}
		MDLog.l(CmdGetsetexp.class, "evaluate", "Evaluating: " + expr
				+ "/ Thread isSuspended: " + threadInfo.getThread().isSuspended());
		result = ExpressionParser.evaluate(expr, Env.vm(), frameGetter);
		return result;
	}
}
