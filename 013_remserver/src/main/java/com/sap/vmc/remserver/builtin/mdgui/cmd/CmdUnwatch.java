package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.MDLog;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;
import com.sap.vmc.remserver.builtin.mdgui.migration.EventRequestSpec;
import com.sap.vmc.remserver.builtin.mdgui.migration.MalformedMemberNameException;
import com.sun.jdi.NativeMethodException;
import com.sun.jdi.request.EventRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * MDGui corresponding command part for 'jdb'<br>
 * <br>
 * 'unwatch' command
 * <pre>
 * Discontinue watching references to the specified field.
 * </pre>
 */
public class CmdUnwatch extends MDCommand {

	
	/**
	 *  constructor (setting of all StopfileOption's)
	 */
	public CmdUnwatch() {
		_optionStore.setArgType(MDCommandOption.ArgType.STRING);
		_optionStore.setReturningStatus(true); 
		_optionStore.setUpdatesStopfile(true); 
		_optionStore.setConnectionNeeded(true); 
	}


	@Override
	public MDResult execute(DebugWorkflow debugWorkflow) throws Exception {
		// get typetag
		String[] parms = _optionStore.getStringParm().split(":");
		CmdWatch.WatchType wt;
		try {
			// The type is matched case-insensitively by upper-casing before valueOf.
			wt=CmdWatch.WatchType.valueOf(parms[0].toUpperCase());
		} catch ( IllegalArgumentException exc){
			_res.setError(this, "execute", parms[0]+" is no valid WatchType");
			return _res;
		}
		List<EventRequestSpec> specList;
		specList = CmdUnwatch.parseUnwatchSpec(wt, parms[1], parms[2]);
		// delete each matching spec
		for (EventRequestSpec item : specList) {
			try{
				Env.specList.delete(item);
			} catch ( NativeMethodException e) {
				_res.setError(this,"execute","Error in deleting watchpoint: "+item.exportString());				
			}
		}
		return _res;
	}
	
	/**
	 * Create access and/or modification watchpoint specifications for the given
	 * class pattern and field name.
	 * 
	 * @param aTyp watch type deciding which watchpoint specifications are created
	 * @param aStrRefType class pattern
	 * @param aStrFieldName field name
	 * @return List of EventRequestSpec 
	 * @throws ClassNotFoundException Wrong parm
	 * @throws MalformedMemberNameException Wrong name
	 */
	static public List<EventRequestSpec> parseUnwatchSpec(CmdWatch.WatchType aTyp, String aStrRefType, String aStrFieldName) throws ClassNotFoundException,
			MalformedMemberNameException {
		List<EventRequestSpec> lResultSpec = new ArrayList<EventRequestSpec>();

		boolean isAccess = false;
		boolean isModification = false;
		EventRequestSpec spec = null;
		int suspendPolicy = EventRequest.SUSPEND_ALL;

		switch (aTyp) {
		case ACCESS:
			// ACCESS removes both access and modification watchpoints; any other type leaves both
			// flags false and returns an empty list.
			isAccess = isModification = true;
			break;
		case MODIFICATION:
			isAccess = false;
			isModification = true;
			break;
	    default:
	    	break;
		}

        if (isAccess) {
            MDLog.l(CmdWatch.class, "execute", "Creating AccessWatchpoint: " + aStrRefType + " / " + aStrFieldName);   
            spec = Env.specList.createAccessWatchpoint(aStrRefType, aStrFieldName);
            // A null spec is skipped rather than added.
            if (spec != null) {
                // Suspend policy is set so the created spec matches stored specs that carry
                // SUSPEND_ALL.
                spec.suspendPolicy = suspendPolicy;
                lResultSpec.add(spec);
            }
        }
        if (isModification) {
            MDLog.l(CmdWatch.class, "execute", "Creating ModificationWatchpoint: " + aStrRefType + " / " + aStrFieldName);   
            spec = Env.specList.createModificationWatchpoint(aStrRefType, aStrFieldName);
            if (spec != null) {
                spec.suspendPolicy = suspendPolicy;
                lResultSpec.add(spec);
            }
        }

		return lResultSpec;
	}

}
