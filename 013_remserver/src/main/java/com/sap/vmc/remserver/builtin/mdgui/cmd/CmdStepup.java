package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.MDLog;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;
import com.sap.vmc.remserver.builtin.mdgui.migration.ThreadInfo;
import com.sun.jdi.request.EventRequestManager;
import com.sun.jdi.request.StepRequest;

/**
 * MDGui corresponding command part for 'jdb'<br>
 * <br>
 * 'stepup' command<br>
 * <pre>
 * Execute until the current method returns to its caller.
 * </pre>
 */
public class CmdStepup extends MDCommand {

	
	/**
	 *  constructor
	 */
	public CmdStepup() {
		_optionStore.setConnectionNeeded(true);  // requires Connection to the Debuggee
		_optionStore.setReturningStatus(true);   // the real result state is returned
		_optionStore.setWaitafterwards(true);    // wait afterwards for subsequent command
	}


	@Override
	public MDResult execute(DebugWorkflow debugWorkflow) throws Exception {
		MDLog.l(this, "execute", "Stepup: "+ThreadInfo.getCurrentThreadInfo());
		// put VM step request
		ThreadInfo threadInfo = ThreadInfo.getCurrentThreadInfo();
		// Without a current suspended thread no step is requested and the result is returned
		// unchanged.
		if( threadInfo==null ){
			//not allowed to continue at this state
			MDLog.l(this, "execute", "No suspended VM for continuing found");
			return _res;
		}
		// delete old step request
		debugWorkflow.clearPreviousStep(threadInfo.getThread());

		EventRequestManager reqMgr = Env.vm().eventRequestManager();
		// STEP_OUT ends on return to the caller; unlike step and stepi, no class excludes are
		// added here.
		StepRequest request = reqMgr.createStepRequest(threadInfo.getThread(), StepRequest.STEP_LINE, StepRequest.STEP_OUT);
		request.addCountFilter(1); // first step event only
		request.enable();
        // Cached thread state is dropped before the VM resumes.
        ThreadInfo.invalidateAll();
		Env.vm().resume();
		MDLog.l(this, "execute", "Finished VM stepup");
		return _res;
	}

}
