/*
 * Moves the current thread's selected stack frame to an absolute index given as the integer
 * argument. It reads the current index from ThreadInfo and turns the target into a relative move.
 * A positive difference moves down, a negative one moves up, and zero leaves the frame unchanged.
 * Thread-state and end-of-stack failures become error results.
 */
package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.MDLog;
import com.sap.vmc.remserver.builtin.mdgui.exception.MDException;
import com.sap.vmc.remserver.builtin.mdgui.migration.ThreadInfo;
import com.sun.jdi.IncompatibleThreadStateException;

public class CmdChangeframe extends MDCommand {
	
	public CmdChangeframe() {
		_optionStore.setArgType(MDCommandOption.ArgType.INTEGER);
		_optionStore.setReturningStatus(true);
		_optionStore.setConnectionNeeded(true);
	}
	
	/**
	 * moves the current thread's frame to the given index
	 */
	@Override
	public MDResult execute( DebugWorkflow debugWorkflow ) throws Exception {
		// A negative index is thrown as an exception before the thread is looked at.
		if ( _optionStore.getIntParm() < 0 )
			throw new MDException("Port " + _optionStore.getIntParm() + "not valid");
		
		ThreadInfo threadInfo = ThreadInfo.getCurrentThreadInfo();
		if (threadInfo == null) {
			_res.setError(this, "execute", "Current thread not set.");
			return _res;
		}
		
		int cfi = threadInfo.getCurrentFrameIndex();
		MDLog.l(this, "excecute", "Changing stack from " + cfi + " to " + _optionStore.getIntParm() );
		// For example, current index 5 and target 2 give 3, so down(3) is called. Target 7 gives
		// -2, so up(2) is called.
		int frameDiff = (cfi - _optionStore.getIntParm());
		
		try {
			if (frameDiff > 0) {
				MDLog.l(this, "excecute", "Down " + frameDiff );
				threadInfo.down(frameDiff);
			} else if (frameDiff < 0) {
				MDLog.l(this, "excecute", "Up " +  (-frameDiff) );
				threadInfo.up(-frameDiff);
			}
		} catch ( IncompatibleThreadStateException e ) {
			_res.setError(this, "execute", "Current thread isnt suspended: " + e );
		} catch ( ArrayIndexOutOfBoundsException e ) {
			_res.setError(this, "execute", "End of stack: " + e );
		}
		
		return _res;
	}
	
}
