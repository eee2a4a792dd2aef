/*
 * Removes the breakpoint specs from the shared Env.specList and leaves other kinds of event
 * request spec in place. The specs are walked one by one. Any exception ends the walk at that
 * point and is turned into an error result.
 */
package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.migration.BreakpointSpec;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;
import com.sap.vmc.remserver.builtin.mdgui.migration.EventRequestSpec;

import java.util.Iterator;

public class CmdClearall extends MDCommand {
	
	public CmdClearall() {
		_optionStore.setConnectionNeeded(true);
		_optionStore.setUpdatesStopfile(true);
	}
	
	@Override
	public MDResult execute(DebugWorkflow debugWorkflow) throws Exception {
		
		Iterator iter = Env.specList.eventRequestSpecs().iterator();
		try {
			while (iter.hasNext()) {
				EventRequestSpec spec = (EventRequestSpec)iter.next();
				if ( spec instanceof BreakpointSpec )
					Env.specList.delete(spec);
			}
		} catch (Exception e) {
			_res.setError(this, "execute", e.toString() );
		}
		
		return _res;
	}
	
}
