/*
 * Drives a debugging session against a Java VM: it binds the VM to the current user's session,
 * runs parsed debugger commands, and blocks after asynchronous ones until an event callback
 * reports an event. The event callbacks, whose handler this class creates, raise a counter under a
 * shared lock and wake the command thread waiting in loopForEvent. A breakpoint's condition is
 * stored beside the counter and evaluated there, and a false condition makes debugcommand issue
 * another cont. Breakpoints, exception catches and watchpoints are saved per user in a stop file,
 * which is rewritten after commands that update it and replayed as commands after a successful
 * attach. A static flag lets other code ask for the debuggee connection to be closed after the
 * next command.
 */
package com.sap.vmc.remserver.builtin.mdgui;

import com.sap.vmc.krn.usrinfo.Usr;
import com.sap.vmc.krn.usrinfo.UsrInfo;
import com.sap.vmc.remserver.builtin.mdgui.cmd.CmdAttach;
import com.sap.vmc.remserver.builtin.mdgui.cmd.CmdCont;
import com.sap.vmc.remserver.builtin.mdgui.cmd.CmdWatch;
import com.sap.vmc.remserver.builtin.mdgui.cmd.MDCommand;
import com.sap.vmc.remserver.builtin.mdgui.cmd.MDResult;
import com.sap.vmc.remserver.builtin.mdgui.exception.MDInternalException;
import com.sap.vmc.remserver.builtin.mdgui.migration.AccessWatchpointSpec;
import com.sap.vmc.remserver.builtin.mdgui.migration.BreakpointSpec;
import com.sap.vmc.remserver.builtin.mdgui.migration.Commands;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;
import com.sap.vmc.remserver.builtin.mdgui.migration.EventHandler;
import com.sap.vmc.remserver.builtin.mdgui.migration.EventNotifier;
import com.sap.vmc.remserver.builtin.mdgui.migration.EventRequestSpec;
import com.sap.vmc.remserver.builtin.mdgui.migration.ExceptionSpec;
import com.sap.vmc.remserver.builtin.mdgui.migration.ModificationWatchpointSpec;
import com.sap.vmc.remserver.builtin.mdgui.migration.ThreadInfo;
import com.sap.vmc.remserver.builtin.mdgui.migration.WatchpointSpec;
import com.sun.jdi.Field;
import com.sun.jdi.Location;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.event.BreakpointEvent;
import com.sun.jdi.event.ClassPrepareEvent;
import com.sun.jdi.event.ClassUnloadEvent;
import com.sun.jdi.event.Event;
import com.sun.jdi.event.ExceptionEvent;
import com.sun.jdi.event.MethodEntryEvent;
import com.sun.jdi.event.MethodExitEvent;
import com.sun.jdi.event.ModificationWatchpointEvent;
import com.sun.jdi.event.StepEvent;
import com.sun.jdi.event.ThreadDeathEvent;
import com.sun.jdi.event.ThreadStartEvent;
import com.sun.jdi.event.VMDeathEvent;
import com.sun.jdi.event.VMDisconnectEvent;
import com.sun.jdi.event.VMStartEvent;
import com.sun.jdi.event.WatchpointEvent;
import com.sun.jdi.request.EventRequest;
import com.sun.jdi.request.EventRequestManager;
import com.sun.jdi.request.StepRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class DebugWorkflow implements EventNotifier {

	/**
	 * FREE is the starting state; the constructor moves to VMLOCKED once the VM is bound, and
	 * setDebuggeePort moves to VMATTACHED.
	 */
	public enum WorkflowState {
		FREE, VMLOCKED, VMATTACHED;
	}

	private WorkflowState _flowState = WorkflowState.FREE;

	private EventHandler _vmHandler = null;
	/**
	 * Counts events that callbacks reported and that have not yet been consumed: 0 means none is
	 * pending and a positive value lets loopForEvent return. Increments, decrements and resets by
	 * clearNotifyEvent happen while holding _notifyObject.
	 */
	private int _notifyCounter = 0;
	private Object _notifyObject = new Object(); 

	/**
	 * When true, the EventHandler is created to stop at attach and initializeEvents waits for one
	 * event; when false, it waits for two, and loopForEvent also waits for a thread start.
	 */
	private boolean _stopAtAttach = true;

	private UsrInfo _ui;
	
	private Env _env;
	/**
	 * Stays Integer.MIN_VALUE until setDebuggeePort records the attached debuggee's port.
	 */
	private int _debuggeePort = Integer.MIN_VALUE;
	/**
	 * Set by threadStartEvent and cleared on VM start and VM death; loopForEvent polls it when not
	 * stopping at attach.
	 */
	private boolean _firstThreadStarted = false;

	/**
	 * Used when the user record has no name, and also as the prefix of the stop file name, so all
	 * sessions of one user share a file; for example user "abc" reads and writes
	 * "abc.vmcdebug.jbrk" relative to the working directory.
	 */
	private String _username = "unknown";
	/**
	 * Condition string of the last breakpoint hit, handed from breakpointEvent to loopForEvent,
	 * which clears it when it consumes the event.
	 */
	private String _breakpointCondition;
	
	/**
	 * Static, so a shutdown requested through triggerShutdown is carried out by whichever instance
	 * runs the next command.
	 */
	private static boolean _doShutdown = false;

	public DebugWorkflow() throws MDInternalException {
		// A null user record aborts construction before any VM lock is attempted.
		UsrInfo ui = Usr.getMyUsrInfo(null);
		if (ui == null) {
			throw new MDInternalException("Could not get user information");
		}
		// A return of -1 signals that binding failed; the state only advances to VMLOCKED after
		// binding succeeds.
		int tid = Usr.lockCurrentVm(ui.tid, ui.mode);

		if (-1 == tid) {
			throw new MDInternalException("Could not bind Java VM to ABAP session");
		}
		if (ui.name != null && ui.name.length() > 0) {
			_username = ui.name.trim();
		}
		_flowState = WorkflowState.VMLOCKED;
		_ui = ui;
	}

	/**
	 * Runs one command through its parse, precondition, execute and post-processing stages and
	 * returns its result. The command's options decide whether a connection is required, whether
	 * to block for an event, whether a list and the VM status are returned, and whether the stop
	 * file is rewritten. Exceptions from parsing or execution reach the caller.
	 */
	public MDResult debugcommand(String opCode, String opValue) throws Exception {

		MDCommand parsedCmd = MDCommand.getMDCommand(opCode, opValue);

		// pre-command
		if ((Env.connection() == null) && parsedCmd.getOptions().isConnectionNeeded()) {
			throw new MDInternalException("Chosen opcode needs an existing connection which is not available");
		}
		// The counter is cleared before executing, so only events caused by this command end the
		// wait that follows; an event left over from an earlier command would otherwise let
		// loopForEvent return at once.
		if (parsedCmd.getOptions().isWaitAfterwards()) {
			clearNotifyEvent();
		}

		// do execute
		MDResult result = parsedCmd.execute(this);

		// The shutdown flag is static and set from elsewhere, so it is checked after each command
		// runs; performShutdown closes the debuggee connection, and the server VM runs on.
		if(_doShutdown){
			performShutdown();
		}
		
		// post-command
		result.setResultAsList(parsedCmd.getOptions().isReturningList());
		result.setReturnVMStatus(parsedCmd.getOptions().isReturningStatus());

		if (result.getRC() == MDResult.MDResultType.OK) {

			// After a successful attach, the saved stop points are replayed; setupCheckpoints
			// calls debugcommand recursively for each saved line, so those commands pass through
			// this same pipeline.
			if (parsedCmd instanceof CmdAttach) {
				if (setupCheckpoints().getRC() != MDResult.MDResultType.OK) {
					throw new MDInternalException("Failed to setup saved checkpoints");
				}
			}

			if (parsedCmd.getOptions().isWaitAfterwards()) {
				// asynchronous call -> must wait for event
				MDLog.l("this", "debugcommand", "Command needs wait afterwards");
				boolean cont = false;
				do {

					// loopForEvent is passed true only for CmdCont, and it returns true only when
					// a conditional breakpoint evaluated false; the loop then issues a fresh cont
					// and waits again, so the caller sees a result only at a real stop, a timeout
					// or an error. A failing cont result is returned at once.
					cont = loopForEvent(parsedCmd instanceof CmdCont);
					if (cont) {
						// load the next cont command to check for correct
						// status
						MDCommand localCont = MDCommand.getMDCommand("cont", "");
						result = localCont.execute(this);
						result.setResultAsList(localCont.getOptions().isReturningList());
						result.setReturnVMStatus(localCont.getOptions().isReturningStatus());
						if (result.getRC() != MDResult.MDResultType.OK) {
							return result;
						}
						Thread.yield();
					}
				} while (cont);
			}
			// Reached only when the command succeeded, so a failed command leaves the previous
			// stop file in place.
			if (parsedCmd.getOptions().isUpdatesStopfile()) {
				MDLog.l("this", "debugcommand", "Syncing of stopfile triggered");
				saveStopfile();
			}
		}
		Thread.yield();
		return result;
	}

	/**
	 * Only sets the flag; the connection is closed by the next debugcommand of any instance, after
	 * its command has executed.
	 */
	public static void triggerShutdown() {
		_doShutdown = true;
	}
	
	/**
	 * Errors while closing are swallowed and the flag is cleared in every case, so a failed
	 * shutdown is not retried unless triggerShutdown is called again.
	 */
	private void performShutdown() {
		try {
			if (Env.connection() != null) {
				Env.shutdown();
				Thread.yield();
			}
		} catch (Exception e) {}
		_doShutdown = false;		
	}
	
	/**
	 * Lines are replayed only when the load result is OK. Each line is split at its first space
	 * into opcode and value, so "stopatline Foo:12" runs opcode "stopatline" with value "Foo:12".
	 */
	public MDResult setupCheckpoints() throws Exception {
		MDResult res = loadStopfile();
		if (res.getRC() == MDResult.MDResultType.OK) {
			for (String entry : res.getValue()) {
				int commandSplit = entry.indexOf(" ");
				debugcommand(entry.substring(0, commandSplit), entry.substring(commandSplit + 1));
			}
		}
		return res;
	}

	/**
	 * A missing or unreadable file yields an empty result rather than an error; read failures are
	 * recorded on the result with setError instead of being thrown.
	 */
	private MDResult loadStopfile() throws MDInternalException {

		MDResult res = new MDResult();
		try {
			File f = new File(_username + ".vmcdebug.jbrk");

			if (f.canRead()) {

				Commands dbgWorker = new Commands();
				BufferedReader in = new BufferedReader(new FileReader(f));
				String str;
				while ((str = in.readLine()) != null) {
					try {
						res.addValue(str);
					} catch (Exception ce) {
						res.setError(this, "loadStopfile", ce.toString());
					}
				}
				in.close();
			}
		} catch (Exception e) {
			res.setError(this, "loadStopfile", e.toString());
		}
		return res;
	}

	/**
	 * Overwrites the user's stop file with the current stop points. Any failure, including one
	 * from listAllStoppoints, is rethrown as MDInternalException, so debugcommand reports it.
	 */
	private void saveStopfile() throws MDInternalException {
		try {
			File f = new File(_username + ".vmcdebug.jbrk");
			FileWriter fw = new FileWriter(f, false);
			fw.write(listAllStoppoints());
			fw.flush();
			fw.close();

		} catch (Exception e) {
			throw new MDInternalException(e.toString());
		}
	}

	/**
	 * Rebuilds a command line for each registered request spec in the form setupCheckpoints
	 * replays. Breakpoints drop the first 12 characters of the spec's string form and become
	 * stopatline when the rest contains a colon, otherwise stopinmethod. Exception specs drop 14
	 * characters and collapse "::" to ":" for catch. Watchpoints become watch followed by type,
	 * class and field joined by colons. Unknown spec types are logged and left out.
	 */
	private String listAllStoppoints() throws MDInternalException {

		Iterator<EventRequestSpec> iter = null;
		EventRequestSpec spec;
		String out = "";
		List<String> rawList = new ArrayList<String>();
		String x;
		try {
			iter = Env.specList.eventRequestSpecs().iterator();
			while (iter.hasNext()) {
				spec = iter.next();
				if (spec == null) {
					MDLog.e(this,"listAllStoppoints","RequestSpec error! (null)");
				}
				x = spec.toString();
				MDLog.l(this,"listAllStoppoints","Spec: " + x);
				if (x.length() == 0) {
					MDLog.e(this,"listAllStoppoints","RequestSpec error (empty string)!");
				}
				if (spec instanceof BreakpointSpec) {
					x = x.substring(12);
					if (x.contains(":")) {
						rawList.add("stopatline " + x);
					} else {
						rawList.add("stopinmethod " + x);
					}
				} else if (spec instanceof ExceptionSpec) {
					x = x.substring(14).replaceAll("::", ":");
					rawList.add("catch " + x);
				} else if (spec instanceof WatchpointSpec) {
					AccessWatchpointSpec awSpec = null;
					ModificationWatchpointSpec mwSpec = null;
					if (spec instanceof AccessWatchpointSpec) {
						awSpec = (AccessWatchpointSpec) spec;
					}
					if (spec instanceof ModificationWatchpointSpec) {
						mwSpec = (ModificationWatchpointSpec) spec;
					}
					String expClazz;
					String expField;
					CmdWatch.WatchType wt;
					if (awSpec != null) {
						wt = CmdWatch.WatchType.ACCESS;
						expClazz = awSpec.getClassname();
						expField = awSpec.getField();
					} else {
						wt = CmdWatch.WatchType.MODIFICATION;
						expClazz = mwSpec.getClassname();
						expField = mwSpec.getField();
					}
					rawList.add("watch " + wt.toString() + ":" + expClazz + ":" + expField);
				} else {
					MDLog.e(this,"listAllStoppoints","Unknown checkpoint: " + x);
				}
			}
		} catch (Exception e) {
			throw new MDInternalException(e.toString());
		}
		HashSet<String> hashSet = new HashSet<String>(rawList); // Let
																// discard
																// the
																// duplicates
		List<String> arrayList = new ArrayList<String>(hashSet);

		// Each line ends with a newline, so an empty spec list gives an empty file and a replay
		// with no lines; line order follows the HashSet, not registration order.
		for (String item : arrayList) {
			out += item + "\n";
		}
		return out;
	}

	/**
	 * Creates the EventHandler and blocks until attaching has produced its first events; each
	 * loopForEvent call consumes one counted event or times out.
	 */
	public void initializeEvents() {
		// The counter is reset before the event handler exists, so the VM start event is not
		// missed.
		clearNotifyEvent();
		setVmHandler(true);
		
		// Stopping at attach expects one event; otherwise two waits run, and each of them also
		// holds until threadStartEvent has set _firstThreadStarted.
		if (isStopAtAttach()) {
			// receive one event (either vmDeath or step)
			loopForEvent(false);
		} else {
			// receive two event (start attach / start first thread)
			loopForEvent(false);
			loopForEvent(false);
		}
	}

	/**
	 * Blocks the command thread until an event is counted or the wait time passes, consumes the
	 * event, and for a cont evaluates any pending breakpoint condition. Returns true only when
	 * that condition is false, which tells debugcommand to continue again; every other outcome
	 * returns false.
	 */
	private boolean loopForEvent(boolean isContinue) {
		long minute = 60 * 1000;
		long waitTime = 5 * minute; // default to 5 min
		try {
			// The sap.md.waittime system property can override the wait in milliseconds; values
			// below 1000 and unparseable values keep the default, so "30000" waits 30 seconds
			// while "500" still waits 5 minutes.
			String p = System.getProperties().getProperty("sap.md.waittime", "");
			if ((p != null) && !p.equals("")) {
				long num = Long.parseLong(p);
				if (num >= 1000) {
					waitTime = num;
				}
			}

		} catch (Throwable e) {
			// nothing to do - use default
		}
		long startTime = System.currentTimeMillis();
		long endTime = startTime + waitTime;
			
		// 0: no event,
		// >0: at least one event occurred -> continue 
		// <0 user asked us to stop at next event
		if (_notifyCounter < 0) {
			// continue possibly for an conditional breakpoint - reset the halt event to enable processing 
			_notifyCounter = 0;
		}
		// Without a handler there is nothing to wait for, so the method returns without consuming
		// an event.
		if (_vmHandler == null) {
			MDLog.l(this, "loopForEvent", "Connection to EventHandler broken - unrecoverable");
			return false;
		}
		MDLog.l(this, "loopForEvent", "Wait for attach to complete: " + new Date(endTime));
		// Block until an event handler callback raises _notifyCounter or the deadline passes; the
		// counter is rechecked under the lock, so a notifyAll that fires before wait() starts is
		// not missed.
		while ((_notifyCounter == 0) && (System.currentTimeMillis() < endTime)) {
			long waittime = endTime - System.currentTimeMillis();
			if (waittime > 0) {
				synchronized (_notifyObject) {
					try {
						if (_notifyCounter == 0) {
							_notifyObject.wait(waittime);
						}
					} catch (InterruptedException e) {
						MDLog.l(this, "loopForEvent", "InterruptedException on notifiyObject");
					}
				}
			}
		}
		MDLog.l(this, "loopForEvent", "StopAttach: " + _stopAtAttach + " / FirstThreadStarted:" + _firstThreadStarted + " / _vmHandler?: "
				+ _vmHandler);
		// Without stop-at-attach, a counted event alone is not enough: the thread polls every 100
		// ms until threadStartEvent reports a started thread, the handler is dropped, or the same
		// deadline passes.
		while ((!_stopAtAttach) && (!_firstThreadStarted) && (_vmHandler != null) && (System.currentTimeMillis() < endTime)) {
			// wait that at least one thread has attached
			MDLog.l(this, "loopForEvent", "Wait for at least one thread is attached");
			try {
				Thread.yield();
				Thread.currentThread();
				Thread.sleep(100);
				Thread.yield();
			} catch (Throwable t) {
				// ignore
				MDLog.l(this, "loopForEvent", "waitFor");
			}

		}

		if (_notifyCounter > 0) {
			String cond;
			// The condition is consumed with its event, so a condition reported by an earlier
			// breakpoint is not evaluated again.
			synchronized (_notifyObject) {
				--_notifyCounter;
				cond = getBreakpointCondition();
				setBreakpointCondition(null);
			}
			MDLog.l(this, "loopForEvent", "Notify--");

			// Conditions are evaluated only for cont; for other commands the event stops as it is
			// and the condition is discarded.
			if (cond != null && !cond.equals("") && isContinue) {
				try {
					boolean stop = true;
					MDLog.l(this, "loopForEvent", "conditional breakpoint hit for " + cond);
					// Evaluating the expression needs a current thread; if none appears within one
					// second, stop stays true and the debugger halts.
					if (isCurrentThreadValid(1000)) {
						Commands evaluator = new Commands();
						stop = evaluator.isExpressionTrue(cond);
					} else {
						MDLog.l(this, "loopForEvent", "CVM: TTY: conditional breakpoint failed (no current thread)");
					}
					MDLog.l(this, "loopForEvent", "Current condition does stop: " + stop);
					// A false condition returns before the timeout branch and the connection check
					// below, which lets debugcommand resume the VM.
					if (!stop) {
						MDLog.l(this, "loopForEvent", "No halt - continue!");
						return true;
					}
				} catch (Exception ce) {
					MDLog.e(this, "loopForEvent", ce.toString());
					// In case of an error report that the current breakpoint is caught up
				}

			}
		} else {
			// something bad happened - cont has not finished in time -
			// summarize what happened
			Date d = new Date(startTime);
			MDLog.l(this, "loopForEvent", "Max wait time exceeded, last command did not finish since " + d.toString() + ".");
			MDLog.l(this, "loopForEvent", "You can use the 'wait' command to wait for command completion");
			MDLog.l(this, "loopForEvent", "or 'suspend'/'resume' to examine the internal state of the vm.");
		}
		// After VM death or disconnect the handler is null while the connection may still be open,
		// so it is closed here and errors are ignored.
		if ((_vmHandler == null) && (Env.connection() != null)) {
			try {
				Env.shutdown();
				Thread.yield();
			} catch (Throwable t) {
				// ignore exception
			}
		}
		return false; // false - we shall not loop automatically - the command executor knows best what comes next 
	}

	private boolean isStateContinue() {
		
		return false;
	}

	/**
	 * Polls ThreadInfo.getCurrentThreadInfo about every 100 ms until it returns a thread or
	 * waitMillis elapses; an exception ends the polling and counts as no thread. A waitMillis of
	 * 1000 allows about ten attempts.
	 */
	private boolean isCurrentThreadValid(long waitMillis) {
		ThreadInfo threadInfo = null;
		long startTime = System.currentTimeMillis();	
		long endTime = startTime + waitMillis; 
		
		// poll for a current thread until the wait time runs out
		try {
			int i = 0;
			while (System.currentTimeMillis() < endTime) {
				threadInfo = ThreadInfo.getCurrentThreadInfo();
				if (threadInfo != null) {
					break;
				}
				try {
					Thread.yield();
					Thread.currentThread();
					Thread.sleep(100);
					Thread.yield();
				} catch (Throwable t) {
					// ignore
				}
				i++;
			}
		} catch (Exception ce) {
			// command is terminated by time
			// thus this was not a current thread
		}
		
		return threadInfo != null; 
	}

	/**
	 * Resets the counter and the pending condition together under the lock, so notifyEvent cannot
	 * slip in between the two resets.
	 */
	public void clearNotifyEvent() {
		synchronized (_notifyObject) {
			_notifyCounter = 0;
			setBreakpointCondition(null);
		}
	}

	/**
	 * Replaces any previous handler; the new one gets this object as its EventNotifier, together
	 * with the stop-at-attach flag.
	 */
	public void setVmHandler(boolean stopAtAttach) {
		_vmHandler = new EventHandler(this, stopAtAttach);
	}

	/**
	 * loopForEvent treats the dropped handler as VM death or disconnect.
	 */
	public void killVmHandler() {
		_vmHandler = null;
		
	}

	public void resetVmHandler() {
		_vmHandler = null;
	}

	public void setStopAtAttach(boolean stopAtAttach) {
		_stopAtAttach = stopAtAttach;
	}

	public boolean isStopAtAttach() {
		return _stopAtAttach;
	}

	/**
	 * The counter is raised inside the lock before notifyAll, so that a waiter woken by it sees
	 * the new value and updates from different threads do not race.
	 */
	public void notifyEvent() {
		synchronized (_notifyObject) {
			_notifyCounter++;
			_notifyObject.notifyAll();
		}
		MDLog.l(this, "notifyEvent", "_notifyCounter: " + _notifyCounter);
	}

	/**
	 * Clearing _firstThreadStarted makes a following wait without stop-at-attach hold out for a
	 * new thread start.
	 */
	public void vmStartEvent(VMStartEvent e) {
		MDLog.l(this, "vmStartEvent", e.toString());
		_firstThreadStarted = false;
		Thread.yield();
		notifyEvent();
	}

	/**
	 * The handler is dropped before notifying, so the woken loopForEvent sees it as null and
	 * closes the connection.
	 */
	public void vmDeathEvent(VMDeathEvent e) {
		MDLog.l(this, "vmDeathEvent", e.toString());
		_firstThreadStarted = false;
		killVmHandler();
		notifyEvent();
	}

	public void vmDisconnectEvent(VMDisconnectEvent e) {
		MDLog.l(this, "vmDisconnectEvent", e.toString());
		killVmHandler();
		notifyEvent();
	}

	/**
	 * Thread starts do not call notifyEvent; they only release the polling wait in loopForEvent.
	 */
	public void threadStartEvent(ThreadStartEvent e) {
		MDLog.l(this, "threadStartEvent", e.toString());
		_firstThreadStarted = true;
	}

	/**
	 * Like class, method and raw events, a thread death is only logged and does not end a wait.
	 */
	public void threadDeathEvent(ThreadDeathEvent e) {
		MDLog.l(this, "threadDeathEvent", e.toString());
	}

	public void classPrepareEvent(ClassPrepareEvent e) {
		MDLog.l(this, "classPrepareEvent", e.toString());
	}

	public void classUnloadEvent(ClassUnloadEvent e) {
		MDLog.l(this, "classUnloadEvent", e.toString());
	}

	/**
	 * The condition is stored before notifyEvent, so the waiter that consumes this event also sees
	 * its condition; an empty or missing condition leaves the field as it was.
	 */
	public void breakpointEvent(BreakpointEvent be) {
		MDLog.l(this, "breakpointEvent", "BreakpointEvent: " + be.toString());
		Thread.yield();
		EventRequest eq = be.request();
		if (eq != null) {
			String x = (String) eq.getProperty("condition");
			MDLog.l(this, "breakpointEvent", "Condition: " + x);
			if (x != null && !x.equals("")) {
				setBreakpointCondition(x);
			}
		}
		notifyEvent();
	}

	/**
	 * catchLocation is null when no handler will catch the exception, which picks between the two
	 * log forms; in either case the wait ends.
	 */
	public void exceptionEvent(ExceptionEvent ee) {

		MDLog.l(this, "exceptionEvent", ee.toString());
		Location catchLocation = ee.catchLocation();
		if (catchLocation == null) {
			MDLog.l(this,"exceptionEvent","Exception occurred uncaught: " + ee.exception().referenceType().name());
		} else {
			MDLog.l(this,"exceptionEvent","Exception occurred caught:" + ee.exception().referenceType().name() + " / " + Commands.locationString(catchLocation));
		}
		notifyEvent();

	}

	private void setBreakpointCondition(String x) {
		_breakpointCondition = x;
	}

	private String getBreakpointCondition() {
		return _breakpointCondition;
	}

	/**
	 * Only modification events carry valueToBe, so the cast comes after the instanceof check;
	 * access events log the field alone.
	 */
	public void fieldWatchEvent(WatchpointEvent fwe) {
		MDLog.l(this, "fieldWatchEvent", fwe.toString());

		Field field = fwe.field();
		fwe.object();
		Thread.yield();

		if (fwe instanceof ModificationWatchpointEvent) {
			MDLog.l(this, "fieldWatchEvent", "Field modification: " + field.toString() + " from " + fwe.valueCurrent()
					+ " to " + ((ModificationWatchpointEvent) fwe).valueToBe());

		} else {
			MDLog.l(this, "fieldWatchEvent", "Field access: " + field.toString());
		}
		notifyEvent();
	}

	/**
	 * A completed step counts as an event and ends the wait.
	 */
	public void stepEvent(StepEvent e) {
		MDLog.l(this, "stepEvent", e.toString());
		Thread.yield();
		notifyEvent();
	}

	public void methodEntryEvent(MethodEntryEvent me) {
		MDLog.l(this,"methodEntryEvent",me.method().declaringType().name());
	}

	public void methodExitEvent(MethodExitEvent me) {
		MDLog.l(this,"methodExitEvent",me.method().declaringType().name());
	}

	public void vmInterrupted() {
		MDLog.l(this,"vmInterrupted","");
		Thread.yield();
	}

	public void receivedEvent(Event event) {
		MDLog.l(this,"receivedEvent",event.toString());
	}

	/**
	 * Recording the port also marks the workflow as VMATTACHED.
	 */
	public void setDebuggeePort(int port) {
		_debuggeePort = port;
		_flowState = WorkflowState.VMATTACHED;
	}

	/**
	 * Deletes the first step request for the given thread. JDI allows only one pending step
	 * request per thread, so the old one must be removed before another step is created for it.
	 */
	public void clearPreviousStep(ThreadReference thread) {
		EventRequestManager mgr = Env.vm().eventRequestManager();
		List<StepRequest> requests = mgr.stepRequests();
		Iterator<StepRequest> iter = requests.iterator();
		while (iter.hasNext()) {
			StepRequest request = iter.next();
			if (request.thread().equals(thread)) {
				mgr.deleteEventRequest(request);
				break;
			}
		}
	}

	/**
	 * Delegates to the handler's disconnect handling; does nothing once the handler has been
	 * dropped.
	 */
	public void handleExternalExitEvent() {
		if (_vmHandler != null) {
			_vmHandler.handleDisconnectedException();
		}

	}

}
