/*
 * Lists the name of each class the debuggee VM reports through allClasses, adding one result value
 * per ReferenceType in that list's order.
 */
package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;
import com.sun.jdi.ReferenceType;

import java.util.List;

public class CmdClasses extends MDCommand {
	
	public CmdClasses() {
		_optionStore.setConnectionNeeded(true);
	}
	
	@Override
	public MDResult execute(DebugWorkflow debugWorkflow) throws Exception {
		List<ReferenceType> list = Env.vm().allClasses();
		for (ReferenceType entry: list) {
			_res.addValue(entry.name());
		}
		
		return _res;
	}
	
}
