/*
 * Installs an exception breakpoint from a string of the form catchtype:classpattern. The catch
 * type selects whether caught exceptions, uncaught exceptions or both are reported.
 * parseExceptionSpec turns the type and the pattern into a spec through Env.specList. execute
 * skips the spec if an equal exception spec is already registered, and otherwise adds it with
 * eager resolution. A spec that is added but not yet resolved is logged as deferred.
 */
package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.MDLog;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;
import com.sap.vmc.remserver.builtin.mdgui.migration.EventRequestSpec;
import com.sap.vmc.remserver.builtin.mdgui.migration.ExceptionSpec;
import com.sun.jdi.NativeMethodException;

import java.util.Iterator;

public class CmdCatch extends MDCommand {
	
	/**
	 * Maps onto the two notify flags in parseExceptionSpec: UNCAUGHT sets only uncaught, CAUGHT
	 * sets only caught, and ALL sets both.
	 */
	public static enum CatchType {
		UNCAUGHT,
		CAUGHT,
		ALL
	}
	
	// takes one string: %catchtype%:%classpattern%
	public CmdCatch() {
		_optionStore.setArgType(MDCommandOption.ArgType.STRING);
		_optionStore.setReturningStatus(true);
		_optionStore.setUpdatesStopfile(true);
		_optionStore.setConnectionNeeded(true);
	}
	
	@Override
	public MDResult execute(DebugWorkflow debugWorkflow) throws Exception {
		// For example, "all:java.io.IOException" splits into "all" and "java.io.IOException". The
		// type is upper-cased before lookup, so its case does not matter.
		String[] parms = _optionStore.getStringParm().split(":");
		CatchType ct;
		try {
			ct = CatchType.valueOf(parms[0].toUpperCase());
		} catch ( IllegalArgumentException exc ) {
			_res.setError(this, "execute", parms[0] + " is no valid CatchType");
			return _res;
		}
		EventRequestSpec spec = parseExceptionSpec(ct, parms[1]);
		if (spec != null) {
			// Only ExceptionSpec entries are compared. A match by equals drops the new spec, so
			// registering the same catch twice adds nothing.
			for (Iterator iter = Env.specList.eventRequestSpecs().iterator(); iter.hasNext(); ) {
				EventRequestSpec aspec = (EventRequestSpec)iter.next();
				if (aspec instanceof ExceptionSpec) {
					if (aspec.equals(spec)) {
						spec = null;
						MDLog.l(this, "setBreakpoint", "Duplicate Exception-BP recognized - skipping");
						break;
					}
				}
			}
			if (spec != null) {
				boolean success = false;
				try {
					// addEagerlyResolve reports whether the spec was added. A
					// NativeMethodException leaves success false and records an error.
					success = Env.specList.addEagerlyResolve(spec);
				} catch(NativeMethodException e) {
					_res.setError(this, "execute", "Error in revolving watchpoint: " + spec.toString() );
				}
				// A spec that was added but is not resolved yet stays registered and is only
				// logged as deferred.
				if (success && !spec.isResolved()) {
					MDLog.l(this, "execute", "Deferring exception breakpoint");
				}
			}
		}
		
		return _res;
	}
	
	/**
	 * Returns null when classPattern is null, and execute then does nothing. Otherwise the spec
	 * comes from Env.specList.createExceptionCatch, using the flags chosen by the catch type.
	 */
	public static EventRequestSpec parseExceptionSpec(CatchType ct, String classPattern)
									throws ClassNotFoundException {
		boolean notifyCaught = false;
		boolean notifyUncaught = false;
		EventRequestSpec spec = null;
		switch ( ct ) {
			case UNCAUGHT:
				notifyCaught = false;
				notifyUncaught = true;
				break;
			case CAUGHT:
				notifyCaught = true;
				notifyUncaught = false;
				break;
			case ALL:
				notifyUncaught = true;
				notifyCaught = true;
				break;
		}
		if (classPattern != null) {
			spec = Env.specList.createExceptionCatch(classPattern,
									    notifyCaught, notifyUncaught);
		}
		return spec;
	}
	
}
