package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.MDLog;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;
import com.sap.vmc.remserver.builtin.mdgui.migration.ThreadInfo;
import com.sun.jdi.request.EventRequestManager;
import com.sun.jdi.request.StepRequest;

/**
 * MDGui corresponding command part for 'jdb'<br>
 *  
 * Corresponding function waits for completion (synchronous execution) of the command.<br>
 * <br>
 * 'step' command<br>
 * <pre>
 * Execute the current line, stepping into called methods.
 * </pre>
 */
public class CmdStep extends MDCommand {

	
	/**
	 *  constructor
	 */
	public CmdStep() {
		_optionStore.setConnectionNeeded(true);  // requires Connection to the Debuggee
		_optionStore.setReturningStatus(true);   // the real result state is returned
		_optionStore.setWaitafterwards(true);    // wait afterwards
	}


	@Override
	public MDResult execute(DebugWorkflow debugWorkflow) throws Exception {
		MDLog.l(this, "execute", "Step: "+ThreadInfo.getCurrentThreadInfo());
		// put VM step request
		ThreadInfo threadInfo = ThreadInfo.getCurrentThreadInfo();
		// Stepping needs a current suspended thread; without one nothing is requested and the
		// result is returned unchanged.
		if( threadInfo==null ){
			//not allowed to continue at this state
			MDLog.l(this, "execute", "No suspended VM for continuing found");
			return _res;
		}
		// delete old step request
		debugWorkflow.clearPreviousStep(threadInfo.getThread());

		EventRequestManager reqMgr = Env.vm().eventRequestManager();
		StepRequest request = reqMgr.createStepRequest(threadInfo.getThread(), StepRequest.STEP_LINE, StepRequest.STEP_INTO);
		// Excluded classes are stepped through rather than stopped in.
		Env.addExcludes(request);
		request.addCountFilter(1); // next line
		request.enable();
        // Cached thread state is invalidated before resume because frames change once the VM runs.
        ThreadInfo.invalidateAll();
		// Resuming the whole VM lets the step complete; the command then waits for the step event.
		Env.vm().resume();
		MDLog.l(this, "execute", "Finished VM step");
		return _res;
	}

}
