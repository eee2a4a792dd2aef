package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.MDLog;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;
import com.sap.vmc.remserver.builtin.mdgui.migration.ThreadInfo;
import com.sun.jdi.request.EventRequestManager;
import com.sun.jdi.request.StepRequest;

/**
 * This command allows to debug to the next line after the current line.
 * 
 */

public class CmdNext extends MDCommand
{
	public CmdNext()
	{
		super();
		
		_optionStore.setConnectionNeeded(true);
		_optionStore.setReturningStatus(true);
		_optionStore.setWaitafterwards(true);		
	}

	@Override
	public MDResult execute(
		DebugWorkflow debugWorkflow)
		throws Exception
	{
		MDLog.l(this,"execute", "Next: " + ThreadInfo.getCurrentThreadInfo());
		ThreadInfo threadInfo = ThreadInfo.getCurrentThreadInfo();
		if(threadInfo == null)
		{
			MDLog.l(this,"execute", "No suspended VM for continuing found");
			return _res;
		}

    	MDLog.l(this,"execute", "Starting VM next");

		// Make sure the last line event is not stacked with this one
		debugWorkflow.clearNotifyEvent();
		debugWorkflow.clearPreviousStep(threadInfo.getThread());
		
		// Setup a step request
		EventRequestManager reqMgr = Env.vm().eventRequestManager();			
		StepRequest request = reqMgr.createStepRequest(threadInfo.getThread(), StepRequest.STEP_LINE, StepRequest.STEP_OVER);
		
		// Classes excluded from stepping are skipped, so a step over never ends inside them.
		Env.addExcludes(request);
		// The count filter makes the request fire once and then expire, so it stops at only the
		// next line.
		request.addCountFilter(1); // Next executed once

		
		request.enable();		
			
		// Cached thread state is invalidated before resuming, because the stacks and frames become
		// stale once the VM runs.
		ThreadInfo.invalidateAll();
		Env.vm().resume();
		

    	MDLog.l(this,"execute", "Finished VM next");

        return _res;
	}
}
