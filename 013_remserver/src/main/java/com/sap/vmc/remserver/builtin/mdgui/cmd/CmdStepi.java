package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.MDLog;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;
import com.sap.vmc.remserver.builtin.mdgui.migration.ThreadInfo;
import com.sun.jdi.request.EventRequestManager;
import com.sun.jdi.request.StepRequest;

public class CmdStepi extends MDCommand {

	
	/**
	 *  constructor (setting of all StopfileOption's)
	 */
	public CmdStepi() {
		_optionStore.setConnectionNeeded(true); // requires Connection to the Debuggee
		_optionStore.setReturningStatus(true);  // the real result state is returned
		_optionStore.setWaitafterwards(true);
	}


	/**
	 * Steps the current thread by the smallest possible increment
	 * and resumes the VM.<br>
	 * <br>
	 * !!!! step is always <b>step into</b>
	 * @throws Exception e
	 */
	@Override
	public MDResult execute(DebugWorkflow debugWorkflow) throws Exception {
		MDLog.l(this, "execute", "Stepi: "+ThreadInfo.getCurrentThreadInfo());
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
		// STEP_MIN stops at the next bytecode location rather than the next source line.
		StepRequest request = reqMgr.createStepRequest(threadInfo.getThread(), StepRequest.STEP_MIN, StepRequest.STEP_INTO);
		// Excluded classes are skipped while stepping.
		Env.addExcludes(request);
		request.addCountFilter(1); // first step event only
		request.enable();
        // Thread state cached before resume is invalid once the VM runs.
        ThreadInfo.invalidateAll();
		Env.vm().resume();
		MDLog.l(this, "execute", "Finished VM stepi");
		return _res;
	}

}
