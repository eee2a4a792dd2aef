/*
 * Ends the debug session. If a connection exists, the workflow's VM handler is reset before
 * Env.shutdown runs. The finally block calls DebugWorkflow.triggerShutdown whatever happened.
 */
package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.migration.VMNotConnectedException;
import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;
import com.sun.jdi.VMDisconnectedException;

/**
 * This command allows to exit the debugger (and the debuggee)
 * 
 */

public class CmdExit extends MDCommand {

	public CmdExit() {
		super();
	}

	@Override
	public MDResult execute(DebugWorkflow debugWorkflow) {
		try {

			if(Env.connection()!=null) {
				debugWorkflow.resetVmHandler();	
				Env.shutdown();
				Thread.yield();
			}
			

		} catch (final VMNotConnectedException nce) {
			_res.setError(this, "execute", "debugger is disconnected:" + nce);
		} catch (final VMDisconnectedException de) {
			_res.setError(this, "execute", "debugger is disconnected:" + de);
		} catch (final Exception ex) {
			_res.setError(this, "execute", ex.toString());
		}
		finally {
			// This runs even when there is no connection or shutdown threw, so the workflow is
			// always told to shut down.
			DebugWorkflow.triggerShutdown();
		}

		return _res;
	}

}
