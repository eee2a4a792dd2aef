/*
 * Resumes the debuggee after a stop. If there is no current thread info, it only logs and returns.
 * Otherwise all cached thread info is invalidated before Env.vm().resume(), so frame data read
 * while suspended is dropped before the VM runs again.
 */
package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.MDLog;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;
import com.sap.vmc.remserver.builtin.mdgui.migration.ThreadInfo;

public class CmdCont extends MDCommand {
	
	public CmdCont() {
		_optionStore.setConnectionNeeded(true);
		_optionStore.setReturningStatus(true);
		_optionStore.setWaitafterwards(true);
	}
	
	@Override
	public MDResult execute(DebugWorkflow debugWorkflow) throws Exception {
		MDLog.l(this, "execute", "Continuing: " + ThreadInfo.getCurrentThreadInfo());
		if ( ThreadInfo.getCurrentThreadInfo() == null ) {
			MDLog.l(this, "execute", "No suspended VM for continuing found");
			return _res;
		}
		ThreadInfo.invalidateAll();
		
		MDLog.l(this, "execute", "VM continued");
		Env.vm().resume();
		
		return _res;
	}
	
}
