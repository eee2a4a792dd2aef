/*
 * Attaches the debugger to a VM that listens on a local port. The integer argument is checked and
 * turned into a SocketAttach connector spec. Any existing connection is shut down, and a new one
 * is opened through Env.init. Once both a connection and a VM are present, the workflow starts its
 * event handling. A failed attach is returned as an error result, but a port that is not positive
 * is thrown as an exception.
 */
package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.MDLog;
import com.sap.vmc.remserver.builtin.mdgui.exception.MDException;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;
import com.sap.vmc.remserver.builtin.mdgui.migration.TTY;

public class CmdAttach extends MDCommand {
	
	/**
	 * set options for attaching
	 * 
	 */
	public CmdAttach() {
		// The single argument is parsed as an integer and used as the local debuggee port.
		_optionStore.setArgType(MDCommandOption.ArgType.INTEGER);
		_optionStore.setReturningStatus(true);
	}
	
	/**
	 * tries to install an jpda-eventlistener on the process on localhost:port
	 * with a waitForEvent() method constantly waiting for any events (breakpoints, steps, watchpoints..)
	 * port <= 0, throws an exception
	 */
	@Override
	public MDResult execute(DebugWorkflow debugWorkflow) throws Exception {

		// Zero and negative ports are thrown before any existing connection is touched.
		if ( _optionStore.getIntParm() <= 0 )
			throw new MDException("Port " + _optionStore.getIntParm() + "not valid");
		
		String suboptions = TTY.addressToSocketArgs( "localhost" + ":" + _optionStore.getIntParm() );
		String connectSpec = "com.sun.jdi.SocketAttach:" + suboptions;
		// Makes sure the connector spec ends with a comma before it reaches Env.init, whether or
		// not the suboptions already had one.
		if (! connectSpec.endsWith(",")) {
			connectSpec += ",";
		}
		
		MDLog.l(this, "Connection Sequence: " + connectSpec);
		MDLog.l(this, "Old connection existing ? " + (Env.connection() != null));
		// An existing connection is torn down first. The workflow's VM handler is reset before
		// Env.shutdown, and the yield lets other threads run before the new attach.
		if ( Env.connection() != null ) {
			MDLog.l(this, "Terminate old connection");
			debugWorkflow.resetVmHandler();
			Env.shutdown();
			Thread.yield();
		}
		
		try {
			MDLog.l(this, "Env.init start...");
			Env.init( connectSpec, false, 0);
			MDLog.l(this, "Env.init done");
		} catch ( Exception exc ) {
			// A failed attach returns here, so the debuggee port is updated and events are started
			// only after a successful init.
			_res.setError(this, "execute", "Connection to VM could not be established:" + exc);
			return _res;
		} 
		
		debugWorkflow.setDebuggeePort( _optionStore.getIntParm() );
		
		// start waitForEvent Method:
		MDLog.l(this, "New debuggee port: " + _optionStore.getIntParm() );
		// Event handling starts only when both a connection and a VM exist after init.
		if ( Env.connection() != null && Env.vm() != null ) {
			MDLog.l(this, "Starting waitForEvent");
			debugWorkflow.initializeEvents();
		}
		
		return _res;
	}
	
}
