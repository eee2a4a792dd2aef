/*
 * Sets field watchpoints in the debuggee from an argument of the form type:classPattern:fieldName,
 * where type is ACCESS or MODIFICATION in any case. execute parses the type and lets
 * parseWatchSpec build at most one new spec. It then hands each spec to the shared Env.specList,
 * which either resolves it at once or leaves it deferred.
 */
package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.MDLog;
import com.sap.vmc.remserver.builtin.mdgui.migration.AccessWatchpointSpec;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;
import com.sap.vmc.remserver.builtin.mdgui.migration.EventRequestSpec;
import com.sap.vmc.remserver.builtin.mdgui.migration.MalformedMemberNameException;
import com.sap.vmc.remserver.builtin.mdgui.migration.ModificationWatchpointSpec;
import com.sun.jdi.NativeMethodException;
import com.sun.jdi.request.EventRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CmdWatch extends MDCommand {
	
	public enum WatchType { MODIFICATION, ACCESS };
	
	public CmdWatch() {
		_optionStore.setArgType(MDCommandOption.ArgType.STRING);
		_optionStore.setReturningStatus(true);
		_optionStore.setUpdatesStopfile(true); 
		_optionStore.setConnectionNeeded(true);
	}

	@Override
	public MDResult execute(DebugWorkflow debugWorkflow) throws Exception {
		// Expects at least three colon-separated parts; for example access:com.foo.Bar:count gives
		// type ACCESS, class pattern com.foo.Bar and field count.
		String[] parms = _optionStore.getStringParm().split(":");
		
		WatchType wt = null;
		try {
			// valueOf matches only the exact constant names after upper-casing, so an unknown type
			// ends the command with an error result before any spec is built.
			wt = WatchType.valueOf(parms[0].toUpperCase());
		} catch (IllegalArgumentException exc) {
			_res.setError(this, "execute", parms[0] + " is no valid WatchType");
			return _res;
		}
		
		List<EventRequestSpec> specList = parseWatchSpec(wt, parms[1], parms[2]);		
		
		for ( EventRequestSpec item : specList ) {
			MDLog.l(this, "execute", "Resolving: " + item.exportString());
			boolean success = false;
			try {
				// A NativeMethodException records an error, but the loop goes on with the
				// remaining specs. A spec that was added but not yet resolved is only logged as
				// deferred.
				success = Env.specList.addEagerlyResolve(item);
			} catch (NativeMethodException e) {
				_res.setError(this, "execute", "Error in revolving watchpoint: " + item.exportString());
			}
			if (success && !item.isResolved()) {
				MDLog.l(this, "execute", "Deferring watchpoint breakpoint: " + item.exportString());
			}
		}
		
		return _res;
	}

	/**
	 * Builds the specs for one field without registering them. The type selects exactly one
	 * branch, so the list holds at most one spec. It is empty when an equal spec of the same kind
	 * is already in Env.specList.
	 */
	public static List<EventRequestSpec> parseWatchSpec (WatchType ct, String classPattern, String fieldName) 
		throws ClassNotFoundException,MalformedMemberNameException {
		
		List<EventRequestSpec> result = new ArrayList<EventRequestSpec>();
		boolean access = false;
		boolean modification = false;
        EventRequestSpec spec = null;
        // SUSPEND_ALL makes the debuggee stop all its threads when the watchpoint fires.
        int suspendPolicy = EventRequest.SUSPEND_ALL;

        /* Set Access and/or Modification */
		switch(ct) {
		case ACCESS:
			access = true;
			modification = false;
			break;
		// MODIFICATION yields only a modification watchpoint.
		case MODIFICATION:
			modification = true;
			access = false;
			break;
		default:
			break;
		}
		
		/* add watchspec to the list */
        if (access) {
        	MDLog.l(CmdWatch.class, "execute", "Creating AccessWatchpoint: " + classPattern + " / " + fieldName);
        	spec = Env.specList.createAccessWatchpoint(classPattern, fieldName);
        	// skip the spec if an equal watchpoint is already registered
        	for (Iterator i = Env.specList.eventRequestSpecs().iterator(); i.hasNext();) {
        		EventRequestSpec aspec = (EventRequestSpec)i.next();
        		if (aspec instanceof AccessWatchpointSpec && aspec.equals(spec)) {
        			spec = null;
        			break;
        		}
        	}

        	if (spec != null) {
                spec.suspendPolicy = suspendPolicy;
                result.add(spec);
            }
        }
        if (modification) {
        	MDLog.l(CmdWatch.class, "execute", "Creating ModificationWatchpoint: " + classPattern + " / " + fieldName);
        	spec = Env.specList.createModificationWatchpoint(classPattern, fieldName);
        	
            // Same duplicate check as the access branch, but it matches only modification specs,
            // so an existing access watchpoint on the field does not block this one.
            for (Iterator i = Env.specList.eventRequestSpecs().iterator(); i.hasNext();) {
                EventRequestSpec aspec = (EventRequestSpec)i.next();
                if (aspec instanceof ModificationWatchpointSpec && aspec.equals(spec)) {
                    spec = null;
                    break;
                }
            }

            if (spec != null) {
                spec.suspendPolicy = suspendPolicy;
                result.add(spec);
            }

            return result;
        }
        
		return result;
	}
}
