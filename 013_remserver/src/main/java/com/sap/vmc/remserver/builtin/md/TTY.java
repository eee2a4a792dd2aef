/*
 * Runs a text debugger session over JDI and returns each step as one text screen, with all state
 * held in one shared session object. The static debugcommand is the entry point. It creates the
 * session on first use, turns "command row col" clicks on the previous screen into command lines,
 * runs each line through executeCommand, and then builds sections for connections, output,
 * expressions, source, locals, stack, threads and stop points. Event callbacks bump a counter
 * under a shared monitor, and commands that resume the VM block in waitEvent until it rises. Stop
 * points are rewritten to a per-user file after every change and replayed when a session is
 * created.
 */
package com.sap.vmc.remserver.builtin.md;

import com.sap.vmc.classload.admin.DBException;
import com.sap.vmc.classload.admin.DBFactory;
import com.sap.vmc.classload.admin.DBView;
import com.sap.vmc.core.monitor.vm.Vm;
import com.sap.vmc.core.monitor.vm.VmDebugInfo;
import com.sap.vmc.core.monitor.vm.VmFactory;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.krn.usrinfo.Usr;
import com.sap.vmc.krn.usrinfo.UsrInfo;
import com.sap.vmc.logging.Location;
import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.Field;
import com.sun.jdi.InternalException;
import com.sun.jdi.Method;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.StackFrame;
import com.sun.jdi.VMCannotBeModifiedException;
import com.sun.jdi.VMDisconnectedException;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import sun.misc.CVM;

/**
 * Receives JDI events through the EventNotifier callbacks. Each callback that should end a pending
 * wait (VM start, death or disconnect, breakpoint, watchpoint, step, exception) calls notifyEvent.
 * Thread-start only sets a flag. Method entry and exit only print, so they never end a wait.
 */
public class TTY implements EventNotifier {
    /**
     * Set by commandAttach and nulled on VM death, disconnect, exit or re-attach; waitEvent and
     * debugcommand treat a null handler with a still present connection as a cue to shut the
     * connection down.
     */
    EventHandler handler = null;
	/**
	 * Private and never reassigned in this class, so commandAttach takes the single-wait branch
	 * and the thread-start polling loop in waitEvent has a false condition.
	 */
	private static boolean stopAtAttach = true;
	/**
	 * True once a thread-start event arrived for the current VM; reset by every VM start, death or
	 * disconnect event.
	 */
	private boolean firstThreadStarted = false;
	
    /**
     * Resets the thread flag before waking the waiter, so a new VM never inherits the flag of a
     * previous one.
     */
    public void vmStartEvent(VMStartEvent se) {
    	firstThreadStarted = false;
		Thread.yield();
        notifyEvent();
    }

    /**
     * Clearing the handler here lets waitEvent, once woken, see that the VM is gone and shut the
     * connection down.
     */
    public void vmDeathEvent(VMDeathEvent e) {
    	firstThreadStarted = false;
    	handler = null;
        notifyEvent();
    }

    public void vmDisconnectEvent(VMDisconnectEvent e) {
    	firstThreadStarted = false;
    	handler = null;
        notifyEvent();
    }

    /**
     * Only records the flag; it does not call notifyEvent, so a thread start never completes a
     * step or cont.
     */
    public void threadStartEvent(ThreadStartEvent e) {
    	firstThreadStarted = true;
    }

    /**
     * Thread death, class prepare, class unload and receivedEvent are accepted but do nothing, so
     * none of them ends a wait.
     */
    public void threadDeathEvent(ThreadDeathEvent e) {
    }

    public void classPrepareEvent(ClassPrepareEvent e) {
    }

    public void classUnloadEvent(ClassUnloadEvent e) {
    }

    /**
     * Stores a non-empty "condition" property of the request in breakCondition for waitEvent to
     * test. A null or empty property leaves the field as clearNotifyEvent left it, which is null
     * for a resume started through executeCommand.
     */
    public void breakpointEvent(BreakpointEvent be) {
		Thread.yield();
    	EventRequest eq = be.request();
    	if (eq != null) {
        	Object obj = eq.getProperty("condition");
			if (obj != null) {
				// The property must be a String; any other type throws ClassCastException out of
				// this callback.
				String x = (String) obj;
				if (x !=null && ! x.equals("")) {
					breakCondition = x;			
				}
			}
    	}
        notifyEvent();
    }

    /**
     * Prints old and new value for a modification and just the field for an access, then wakes the
     * waiting command.
     */
    public void fieldWatchEvent(WatchpointEvent fwe) {
        Field field = fwe.field();
        fwe.object();
		Thread.yield();
        if (fwe instanceof ModificationWatchpointEvent) {
						MessageOutput.printDirectln("Field modification: " + field.toString() + " from " + 
						fwe.valueCurrent() + " to " + ((ModificationWatchpointEvent)fwe).valueToBe());
        } else {
						MessageOutput.printDirectln("Field access: " + field.toString());
        }
        notifyEvent();
    }

    public void stepEvent(StepEvent se) {
		Thread.yield();
        notifyEvent();
    }

    /**
     * A null catch location means no handler catches the exception, which chooses the "uncaught"
     * message; otherwise the catch site is printed too.
     */
    public void exceptionEvent(ExceptionEvent ee) {
		Thread.yield();
        com.sun.jdi.Location catchLocation = ee.catchLocation();

        if (catchLocation == null) {
	    MessageOutput.lnprint("Exception occurred uncaught",
					   ee.exception().referenceType().name());
        } else {
            MessageOutput.lnprint("Exception occurred caught",
			   new Object[] {ee.exception().referenceType().name(),
					         Commands.locationString(catchLocation)});
        }
        notifyEvent();
    }

    /**
     * Entry and exit are reported but, unlike the other stopping events, they do not call
     * notifyEvent.
     */
    public void methodEntryEvent(MethodEntryEvent me) {
		Thread.yield();
        MessageOutput.lnprint("Method entered:", new Object[]
			   {me.method().declaringType().name(), me.method().name()});
    }

    public void methodExitEvent(MethodExitEvent me) {
		Thread.yield();
        MessageOutput.lnprint("Method exited:", new Object[]
			   {me.method().declaringType().name(), me.method().name()});
    }

    /**
     * Only yields; it neither prints nor wakes a waiting command.
     */
    public void vmInterrupted() {
		Thread.yield();
    }

    public void receivedEvent(Event e) {
    }

    /**
     * Printed by the "help" command and used as the first screen, because debugcommand replaces
     * the empty first request with "help".
     */
    void help() {
		MessageOutput.printDirectln("attach <port>             -- connect to an VM listening for port\n" +
		                     "exit                      -- exit debugger\n\n"+
		                     "dbsources                 -- list Java source files located in the database\n" +
		                     "source [source file]      -- list Java source files reachable per source path\n" +
		                     "                             or display source file content\n" +
		                     "classes                   -- list currently known classes\n" +
		                     "sourceclass <class id>    -- display source file content for class\n" +
		                     "sourcepath [add] [path]   -- display or change the source path\n" +		                     
		                     "\n" +
							 "step                      -- execute current line\n"+
							 "step up                   -- execute until the current method returns to its caller\n"+
							 "stepi                     -- execute current instruction\n"+
							 "next                      -- step one line (step OVER calls)\n"+
							 "cont                      -- continue execution from breakpoint\n"+
							 "\n"+ 
							 "stop in <class id>.<method>[(argument_type,...)] [<expr>] -- set a breakpoint in a method\n"+
							 "stop at <class id>:<line> [<expr>]                        -- set a breakpoint at a line\n"+
							 "clear <class id>.<method>[(argument_type,...)] [<expr>]   -- clear a breakpoint in a method\n"+
							 "clear <class id>:<line> [<expr>]                          -- clear a breakpoint at a line\n"+
							 "                             The optional parameter <expr> makes a breakpoint conditional.\n" +
							 "                             The execution will stop only if evaluated to true.\n" +
		                     "\n"+
							 "catch [uncaught|caught|all] <class id>|<class pattern>  -- break when specified exception occurs\n"+
							 "ignore [uncaught|caught|all] <class id>|<class pattern> -- cancel 'catch' for the specified exception\n"+
							 "watch [access|all] <class id>.<field name>              -- watch access/modifications to a field\n"+
							 "unwatch [access|all] <class id>.<field name>            -- discontinue watching access/modifications to a field\n"+
							"\n"+
							"print <expr>              -- print value of expression\n"+
							"dump <expr>               -- print all object information\n"+
							"set <lvalue> = <expr>     -- assign new value to field/variable/array element\n"+
							"\n"+
							"class <class id>          -- show details of named class\n"+
							"methods <class id>        -- list a class's methods\n"+
							"fields <class id>         -- list a class's fields\n"+
							"\n"+
		                    "<class id>: a full class name with package qualifiers\n"+
		                    "<class pattern>: a class name with a leading or trailing wildcard ('*')\n"+
							"<thread id>: thread number as reported in the 'threads' command\n"+
							"<expr>: a Java(tm) Programming Language expression.\n");
    }

    /*
     * Known commands, sorted by name for binary search:
     * name, allowed without open connection, allowed on a read-only VM.
     */
	private static final String [] [] commandList = new String[][] {
		new String[] {"attach",         "y", "y"},
		new String[] {"catch",	        "y", "n"},
		new String[] {"checkpoints",    "y", "n"},
		new String[] {"class",          "n", "y"},
		new String[] {"classes",        "n", "y"},
		new String[] {"clear",          "y", "n"},
		new String[] {"clearall",       "y", "n"},
		new String[] {"cont",           "n", "n"},
		new String[] {"dbsources",	  "y", "y"},
		new String[] {"down",           "n", "y"},
		new String[] {"dump",           "n", "y"},
		new String[] {"exit",           "y", "y"},
		new String[] {"fields",         "n", "y"},
		new String[] {"help",           "y", "y"},
		new String[] {"ignore",         "y", "n"},
		new String[] {"ignoreall",      "y", "n"},
		new String[] {"methods",        "n", "y"},
		new String[] {"next",           "n", "n"},
		new String[] {"print",          "n", "y"},
		new String[] {"resume",         "n", "n"},
		new String[] {"set",            "n", "n"},
		new String[] {"source",         "y", "y"},
		new String[] {"sourceclass",    "n", "y"},
		new String[] {"sourcepath",     "y", "y"},
		new String[] {"step",           "n", "n"},
		new String[] {"stepi",          "n", "n"},
		new String[] {"stop",           "y", "n"},
		new String[] {"suspend",        "n", "n"},
		new String[] {"thread",         "n", "y"},
		new String[] {"unwatch",	    "y", "n"},
		new String[] {"unwatchall",	    "y", "n"},
		new String[] {"up",             "n", "y"},
		new String[] {"wait",           "n", "y"},
		new String[] {"watch",	        "y", "n"},
		new String[] {"webservicedebug","y", "n"}
	};

	/**
	 * The single session used by debugcommand, notifyEvent and clearNotifyEvent. It is created on
	 * the first empty request and cleared by commandExit, after which the next empty request
	 * builds a new one.
	 */
	private static TTY mytty;

	/**
	 * Binary search on the first column of commandList using String.compareTo, so the table must
	 * stay sorted in that order. It returns the row index, or a negative value when absent.
	 * Example for "cont": mid 17 "next" is greater so high becomes 16; mid 8 "dbsources" is
	 * greater so high becomes 7; mid 3 "class" is smaller so low becomes 4; mid 5 "clear" gives
	 * low 6; mid 6 "clearall" gives low 7; mid 7 matches and 7 is returned.
	 */
	private int isCommand(String key) {
		int low = 0;
		int high = commandList.length-1;
		
		long i = 0;
		while (low <= high) {
			int mid = (low+high) >> 1;
			String midVal = commandList[mid][0];

			int compare = midVal.compareTo(key);	
			if (compare < 0)
				low = mid + 1;
			else if (compare > 0)
				high = mid - 1;
			else			
				return mid; // key found	
		}
		return -(low + 1);  // key not found.	
	}

	/**
	 * Reads the second column ("allowed without open connection"); any index outside the table,
	 * including the negative not-found result, gives false.
	 */
	private boolean isDisconnectCmd(int ii) {
		if (ii >= 0 && ii < commandList.length) {
			return commandList[ii][1].equals("y");
		} else {
			return false;
		}
	}

	/**
	 * Reads the third column ("allowed on a read-only VM") with the same range rule as
	 * isDisconnectCmd.
	 */
	private boolean isReadOnlyCmd(int ii) {
		if (ii >= 0 && ii < commandList.length) {
			return commandList[ii][2].equals("y");
		} else {
			return false;
		}
	}

	/**
	 * Runs one tokenized command line. The caller must supply at least one token, since nextToken
	 * throws otherwise. The lowercase command name is kept in lastCmd, which waitEvent reads to
	 * decide whether a breakpoint condition applies. Checks run in this order: repeat prefix, name
	 * lookup, no connection object, closed connection, read-only VM, then dispatch.
	 */
	void executeCommand(StringTokenizer t) {
		String cmd = t.nextToken().toLowerCase();
		lastCmd = cmd;

		Commands evaluator = new Commands();
		// A leading digit marks a repeat count. For example, "3 step" runs "step" three times
		// through recursive calls. "3x step" or a bare "3" fails the parse or the token check and
		// is reported as unrecognized.
		if (Character.isDigit(cmd.charAt(0))) {
			if (t.hasMoreTokens()) {
				try {
					int repeat = Integer.parseInt(cmd);
					// An empty delimiter set makes nextToken return the whole rest of the line, so
					// the sub-command keeps all of its arguments.
					String subcom = t.nextToken("");
					while (repeat-- > 0) {
						executeCommand(new StringTokenizer(subcom));
					}
					return;			
				} catch (NumberFormatException exc) { }
			}
			MessageOutput.println("Unrecognized command.  Try help...", cmd);
			return;
		}
		
		int commandNumber = isCommand(cmd);
		if (commandNumber < 0) {
			MessageOutput.println("Unrecognized command.  Try help...", cmd);
			return;
		}

		// Without any connection object only commands that need no VM are dispatched, and every
		// stop point change still rewrites the per-user file, so it is replayed when a later
		// session is created.
		if (Env.connection() == null) {
			try {
				if (cmd.equals("attach")) {
					commandAttach(t);
				} else if (cmd.equals("help")) {
					help();
				} else if (cmd.equals("stop")) {
					evaluator.commandStop(t);
					writeStoppointsFile();
				} else if (cmd.equals("sourcepath")) {
					evaluator.commandUse(t);
				} else if (cmd.equals("source")) {
					commandSource(t);
				} else if (cmd.equals("dbsources")) {
					commandDbsources();
				} else if (cmd.equals("catch")) {
					evaluator.commandCatchException(t);
					writeStoppointsFile();
				} else if (cmd.equals("ignore")) {
					evaluator.commandIgnoreException(t);
					writeStoppointsFile();
				} else if (cmd.equals("ignoreall")) {
					evaluator.commandIgnoreExceptionAll();
					writeStoppointsFile();
				} else if (cmd.equals("clear")) {
					evaluator.commandClear(t);
					writeStoppointsFile();
				} else if (cmd.equals("clearall")) {
					evaluator.commandClearAll();
					writeStoppointsFile();
				} else if (cmd.equals("watch")) {
					evaluator.commandWatch(t);
					writeStoppointsFile();
				} else if (cmd.equals("unwatch")) {
					evaluator.commandUnwatch(t);
					writeStoppointsFile();
				} else if (cmd.equals("unwatchall")) {
					evaluator.commandUnwatchAll();
					writeStoppointsFile();
				} else if (cmd.equals("exit")) {
					commandExit(true);
				} else if (cmd.equals("checkpoints")) {
					commandCheckpoints(t);
				} else if (cmd.equals("webservicedebug")) {
					commandWebservicedebug(t);
				} else {
					MessageOutput.printDirectln("Command not available (no open connection).");
				}
		    } catch (VMDisconnectedException de) {
				MessageOutput.printDirectln("Command not available (no open connection).");
			} catch (Exception e) {
		        printInternalException(e);
		    }
			return;
		}

		// A connection object that is no longer open admits only commands flagged "y" in the
		// second column; they then go through the full dispatch below.
		if (! Env.connection().isOpen() && ! isDisconnectCmd(commandNumber)) {
			MessageOutput.printDirectln("No open connection. Try attach command.");
			return;
		}

		// On an open VM that cannot be modified, only commands flagged "y" in the third column are
		// let through.
		if (Env.connection().isOpen() && !Env.vm().canBeModified() && ! isReadOnlyCmd(commandNumber)) {
			MessageOutput.println("Command is not supported on a read-only VM connection", cmd);
			return;
		}

		try {
		    if (cmd.equals("attach")) {
				commandAttach(t);
		    } else if (cmd.equals("print")) {
				evaluator.commandPrint(t, false);
		    } else if (cmd.equals("set")) {
				evaluator.commandSet(t);
		    } else if (cmd.equals("dump")) {
				evaluator.commandDump(t, true);
		    } else if (cmd.equals("classes")) {
				evaluator.commandClasses();
		    } else if (cmd.equals("class")) {
				evaluator.commandClass(t);
		    } else if (cmd.equals("methods")) {
				evaluator.commandMethods(t);
		    } else if (cmd.equals("fields")) {
				evaluator.commandFields(t);
		    } else if (cmd.equals("thread")) {
				evaluator.commandThread(t);
		    } else if (cmd.equals("source")) {
				commandSource(t);
		    } else if (cmd.equals("sourceclass")) {
				commandSourceClass(t);
		    } else if (cmd.equals("dbsources")) {
				commandDbsources();
		    } else if (cmd.equals("suspend")) {
				evaluator.commandSuspend(t);
		    } else if (cmd.equals("resume")) {
				evaluator.commandResume(t);
		    } else if (cmd.equals("wait")) {
		    	// The counter is cleared before the VM is resumed. Clearing it afterwards could
		    	// discard the very event that ends this command, making waitEvent run until its
		    	// time limit.
		    	clearNotifyEvent();
		    	waitEvent();
		    } else if (cmd.equals("cont")) {
		    	clearNotifyEvent();
				evaluator.commandCont();
		    	waitEvent();
		    } else if (cmd.equals("catch")) {
				evaluator.commandCatchException(t);
				writeStoppointsFile();
		    } else if (cmd.equals("ignore")) {
				evaluator.commandIgnoreException(t);
				writeStoppointsFile();
		    } else if (cmd.equals("ignoreall")) {
				evaluator.commandIgnoreExceptionAll();
				writeStoppointsFile();
		    } else if (cmd.equals("step")) {
		    	clearNotifyEvent();
				evaluator.commandStep(t);
		    	waitEvent();
		    } else if (cmd.equals("stepi")) {
		    	clearNotifyEvent();
				evaluator.commandStepi();
		    	waitEvent();
		    } else if (cmd.equals("next")) {
		    	clearNotifyEvent();
				evaluator.commandNext();
		    	waitEvent();
		    } else if (cmd.equals("up")) {
				evaluator.commandUp(t);
		    } else if (cmd.equals("down")) {
				evaluator.commandDown(t);
		    } else if (cmd.equals("stop")) {
				evaluator.commandStop(t);
				writeStoppointsFile();
		    } else if (cmd.equals("clear")) {
				evaluator.commandClear(t);
				writeStoppointsFile();
		    } else if (cmd.equals("clearall")) {
				evaluator.commandClearAll();
				writeStoppointsFile();
		    } else if (cmd.equals("watch")) {
				evaluator.commandWatch(t);
				writeStoppointsFile();
		    } else if (cmd.equals("unwatch")) {
				evaluator.commandUnwatch(t);
				writeStoppointsFile();
		    } else if (cmd.equals("unwatchall")) {
				evaluator.commandUnwatchAll();
				writeStoppointsFile();
		    } else if (cmd.equals("sourcepath")) {
				evaluator.commandUse(t);
		    } else if (cmd.equals("help")) {
				help();
		    } else if (cmd.equals("exit")) {
				commandExit(true);
		    } else if (cmd.equals("checkpoints")) {
				commandCheckpoints(t);
		    } else if (cmd.equals("webservicedebug")) {
				commandWebservicedebug(t);
		    } else {
				MessageOutput.printDirectln("command not handled: " + cmd);
		    }

		} catch (VMCannotBeModifiedException rovm) {
            MessageOutput.println("Command is not supported on a read-only VM connection", cmd);
		} catch (UnsupportedOperationException uoe) {
            MessageOutput.println("Command is not supported on the target VM", cmd);
		} catch (VMNotConnectedException vmnse) {
			MessageOutput.printDirectln("No open connection.");
		} catch (VMDisconnectedException de) {
		    MessageOutput.printDirectln("Connection closed during execution of command " + cmd);
		} catch (Exception e) {
		    printInternalException(e);
		}
	}
	
    public TTY() throws Exception{
    }

    /**
     * Splits at the first colon: "localhost:8000" gives "hostname=localhost,port=8000", while
     * "8000" with no colon gives "port=8000".
     */
    private static String addressToSocketArgs(String address) {
        int index = address.indexOf(':');
        if (index != -1) {
            String hostString = address.substring(0, index);
            String portString = address.substring(index + 1);
            return "hostname=" + hostString + ',' + "port=" + portString;
        } else {
            return "port=" + address;
        }
    }

    /**
     * Number of stopping events not yet consumed, guarded by notifyObject. notifyEvent increments
     * it, waitEvent decrements it, and clearNotifyEvent sets it to zero.
     */
    private int notified = 0;
    /**
     * Name of the last command run, including a sub-command run through a repeat prefix; waitEvent
     * only re-continues on a false condition when this is "cont".
     */
    private String lastCmd = null;
    /**
     * Condition of the last breakpoint hit, written by breakpointEvent and read and cleared by
     * waitEvent.
     */
    private String breakCondition = null;
    /**
     * The last screen returned by debugcommand; commandSelection maps a clicked row number to a
     * line of this text.
     */
    private String lastOut = "";
    /**
     * Port of the attached debuggee, assigned only after a successful attach; debugcommand shows
     * it in the screen header when it is positive.
     */
    private int debuggeePort = -1;
    /**
     * Watched expressions as StringBuffers whose first character is '1' for enabled or '0' for
     * disabled, followed by the expression text; debugcommand re-evaluates the enabled ones on
     * every screen.
     */
    private ArrayList exprList = new ArrayList();
	
    public int getPort() {
    	return debuggeePort;
    }

    /**
     * Resets the counter and the stored breakpoint condition on the shared session, so a command
     * that resumes the VM waits only for events that follow it.
     */
    private void clearNotifyEvent() {
    	synchronized(notifyObject) {
    		mytty.notified = 0;
    		mytty.breakCondition = null;
    	}
    }
    
    /**
     * Blocks until a stopping event arrives or the time limit passes. The limit defaults to 600000
     * ms and can be raised or lowered by the system property read below. A value of "5000" gives 5
     * seconds, while "500" or a non-number leaves the default, because values under 1000 are
     * ignored and parse errors are swallowed.
     */
    private void waitEvent() {
    	long waitTime = 600000;
    	try {
    		String p = System.getProperties().getProperty("sap.md.waittime", "");
    		if (p != null && ! p.equals("")) {
    			long num = Long.parseLong(p);
    			if (num >= 1000) {
    				waitTime = num;
    			}    			
    		}	    		
    	} catch (Throwable e) {
    	}
    	
    	// Each pass waits for one event with a fresh full time limit. Only a conditional
    	// breakpoint whose condition is false starts another pass.
    	while (true) {
	    	long startTime = System.currentTimeMillis();
	    	long endTime = startTime + waitTime;
	    	// breakpointEvent sets breakCondition; it is cleared before the VM is resumed and
	    	// when it has been read below.
	
	    	if (notified < 0) {
	    		notified = 0;
	    	}
	    	// notified is checked again inside the monitor before waiting, so a notifyAll that
	    	// lands between the outer check and the wait is not lost. Interrupts and early wakeups
	    	// just repeat the loop until the deadline.
	    	while (notified == 0 && (System.currentTimeMillis() < endTime)) {
				long waittime = endTime - System.currentTimeMillis();
				if (waittime > 0) {
		            synchronized(notifyObject) {
		            	try {
		            		if (notified == 0) {
			            		notifyObject.wait(waittime);
		            		}
		            	} catch (InterruptedException e) {
		            	}
		            }  
				}
	    	}
	    	// Runs only when stopAtAttach is false. It then keeps polling every 100 ms until a
	    	// thread has started, the handler is gone or the deadline passes.
	    	while (! stopAtAttach && (! firstThreadStarted) && (handler != null) && (System.currentTimeMillis() < endTime)) {
	    		try {
	    			Thread.yield();
	    			Thread.currentThread();
	    			Thread.sleep(100);
	    			Thread.yield();
	    		} catch (Throwable e) {
	    		}
	    	}
	    	// No event before the deadline: the command is left running in the VM and the user is
	    	// told how to wait again or inspect it.
	    	if (notified <= 0) {
                Date d = new Date(startTime);	    		
                MessageOutput.printDirectln("Max wait time exceeded, last command did not finish since " + d.toString() + ".");
                MessageOutput.printDirectln("You can use the 'wait' command to wait for command completion");
                MessageOutput.printDirectln("or 'suspend'/'resume' to examine the internal state of the vm.");
            	break;
	    	}
        	// Consumes exactly one event, so a second event that arrived meanwhile still ends the
        	// next wait at once.
        	synchronized(notifyObject) {
        		notified--;
        	}
	    	String cond = breakCondition;
	    	// Consumed here so that a condition from an earlier breakpoint is not tested again.
	    	breakCondition = null;
	    	// Conditions are tested only after "cont"; step, next and other commands stop at the
	    	// first event whatever the condition.
	    	if (cond == null || cond.equals("") || lastCmd==null || (! lastCmd.equals("cont"))) {
            	break;
			}
            // conditional breakpoint: continue while the condition is false
            try {
				boolean stop = true;
            	// Waits up to one second for a current thread. Without one, stop stays true and
            	// the VM remains stopped.
            	if (isCurrentThreadValid(1000)) {
            		Commands evaluator = new Commands();
					stop=evaluator.isExpressionTrue(cond);
            	} else {
            		CVM.consolePrintf("CVM: TTY: conditional breakpoint failed (no current thread)");
            	}
				if (stop) {
                	break;
				}
            	// The condition was false, so the VM is continued and the loop waits for the next
            	// event.
            	Commands evaluator = new Commands();
            	evaluator.commandCont();
            } catch (Exception ce) {
        	    logException(ce);
				break;
            }
    	}
    	// A VM death or disconnect during the wait nulled the handler, so the connection still
    	// known to Env is shut down here.
    	if (handler == null && Env.connection() != null) {
    		try {
				Env.shutdown();
				Thread.yield();		
    		} catch (Throwable e) {
    		}
    	}
    }
    
    /**
     * Static monitor shared by all waits and notifications, so events reach the current session
     * even after a re-attach.
     */
    private static Object notifyObject = new Object();
    /**
     * Does nothing while no session exists. Otherwise it adds one pending event and wakes every
     * thread waiting in waitEvent.
     */
    public static void notifyEvent() {
    	if (mytty != null) {
            synchronized(notifyObject) {
            	mytty.notified++;
            	notifyObject.notifyAll();
            }  
    	}
    }

	/**
	 * Without an argument it scans all VMs and picks one only when exactly one reports debug state
	 * 4 with a positive port; zero or several matches end in the usage message. A non-numeric
	 * argument leaves the port at -1 and also prints the usage message.
	 */
	private void commandAttach(StringTokenizer t) {
		try {
			// Local port that shadows the field; the field is updated only at the end, once the
			// new connection is up.
			int debuggeePort = -1;
	    	if (! t.hasMoreTokens()) {
	    		int num = 0;
	    		int lastport = 0;
	    		try {
	    			Vm[] vms = VmFactory.getAllVms();
	    			for (int i=0;i < vms.length;i++) {
	    				try {
		    				VmDebugInfo vdi = vms[i].getDebugInfo();
		    				int state = vdi.getDebugState();
		    				if (state == 4) {
		    			        int port = vdi.getDebugPort();
		    			        if (port > 0) {
		    			        	++num;
		    			        	lastport = port;
		    			        }
		    				}
	    				} catch (Throwable ee) {
	    				}
	    			}
	    		} catch (Throwable e) {
	    			
	    		}
	    		if (num == 1) {
					debuggeePort = lastport;
	    		}
	    	} else {
	    		try {
					debuggeePort = Integer.parseInt(t.nextToken());
	    		} catch (NumberFormatException e) {
	    		}
	    	}
	    	if (debuggeePort > 0) {
                String suboptions = addressToSocketArgs("localhost:" + debuggeePort);
                String connectSpec = "com.sun.jdi.SocketAttach:" + suboptions;
                // With port 8000 the spec becomes
                // "com.sun.jdi.SocketAttach:hostname=localhost,port=8000,", always ending with a
                // comma.
                if (!connectSpec.endsWith(",")) {
                    connectSpec = connectSpec + ",";
                }
                
                try {
	                // Any previous connection is dropped first, with the handler nulled beforehand
	                // so a late death event of the old VM finds no handler.
	                if (Env.connection() != null) {
	    				handler = null;
	    				Env.shutdown();
	    				Thread.yield();		
	                }
	            } catch (Throwable e) {
                	
                }

	            // If Env.init yields no connection or no VM, nothing else changes and the session
	            // stays detached without a message.
	            Env.init(connectSpec, false, 0);
	        
	            if (Env.connection() != null && Env.vm() != null) {
		            // The counter is reset before the event handler exists, so the VM start
		            // event is not missed.
		            clearNotifyEvent();
		            handler = new EventHandler(this, stopAtAttach);
		            if (stopAtAttach) {
		            	waitEvent();
		            } else {
		            	waitEvent();
		            	waitEvent();
		            }	       
		            // Output gathered while attaching is discarded, so it does not appear as the
		            // result of the attach command.
		            MessageOutput.clearOutBuffer();
		            this.debuggeePort = debuggeePort;
	            }
	    	} else {
				MessageOutput.printDirectln("No open connection. Usage: attach <port>");
	    	}
		} catch (VMNotConnectedException vmnse) {
			MessageOutput.printDirectln("No open connection. Try attach command.");
		} catch (Exception e) {
		    MessageOutput.printException("Internal exception:", e);
		}
    }
    
    /**
     * Recursively collects ".java" files below f, removing the first strip characters from each
     * path. For example, with root "src" and strip 4, "src/a/B.java" is stored as "a/B.java".
     */
    public static void traverse(File f, int strip, List fileList) {
        String name = f.getPath();
        if (f.isFile() && name.endsWith(".java")) {
            fileList.add(name.substring(strip));
        } else if (f.isDirectory()) {
            String[] files = f.list();
            for (int i = 0; i < files.length; i++) {
                traverse(new File(f, files[i]), strip, fileList);
            }
        }
    }
    
	/**
	 * With a file argument it shows that whole file, calling Env.sourceLine with line -1 and
	 * printing the returned text. Without an argument it lists every ".java" file found under the
	 * source path directories.
	 */
	private void commandSource(StringTokenizer t) {
	    if (t.hasMoreTokens()) {
			String filePath = t.nextToken();
			if (filePath==null) {
				return;
			}
			filePath=filePath.trim();
			if (filePath.equals("")) {
				return;
			}
			// Only relative paths without ".." segments are looked up; any other path gets the
			// same not-found message as a missing file.
			if (! isRelativeSourcePath(filePath)) {
		        MessageOutput.printDirectln("source file not found for " + filePath);
		        return;
			}
	        try {
				String content=Env.sourceLine(filePath, -1);
				MessageOutput.printDirectln("File content: " + filePath);
				MessageOutput.printDirectln(content);
	        } catch (FileNotFoundException exc) {
		        MessageOutput.printDirectln("source file not found for " + filePath);
	        } catch (IOException exc) {
	            MessageOutput.println("I/O exception occurred:", exc.toString());
	        }
	        return;
		}

        String[] dirs = Env.getSourceDirs();
        if (dirs == null || dirs.length == 0) {
            MessageOutput.printDirectln("No source path set.");
            return;
        }
		
        List fileList = new ArrayList();
        for(int i = 0; i < dirs.length; i++) {
            try {
                File path = new File(dirs[i]);
                if (path.exists()) {
                    // Stripping the directory's path length plus one removes the directory and the
                    // separator, leaving paths relative to the source root.
                    traverse(path, path.getPath().length() +1, fileList);
                }
            } catch (Throwable exc) {
            }
        }
        Object [] x = fileList.toArray();
        // Sorts the collected paths in natural String order, so files from all directories are
        // merged into one alphabetical list.
        Arrays.sort(x);
        
        // An empty result prints nothing, not even the header line.
        if (x.length > 0) {
        	MessageOutput.printDirectln("List of Java source files located in the file system:");
        	for (int i=0;i < x.length;i++) {
        		MessageOutput.printDirectln("        " + x[i]);
        	}
        }
	}
	
	 
	/**
	 * Rejects absolute paths, a leading slash or backslash, any colon, and any ".." segment split
	 * on either separator. "a/b/C.java" passes, "a/../b" fails, and "a..b/C.java" passes because
	 * its segment is "a..b", not "..".
	 */
	private static boolean isRelativeSourcePath(String path) {
		if (new File(path).isAbsolute() || path.startsWith("/") || path.startsWith("\\") || path.indexOf(':') >= 0) {
			return false;
		}
		StringTokenizer st = new StringTokenizer(path, "/\\");
		while (st.hasMoreTokens()) {
			if (st.nextToken().equals("..")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds the file path from the class's package and its source name: class "p.q.C" with source
	 * "C.java" gives "p/q/C.java" when the separator is '/'. If the source name is unavailable or
	 * the file is not found, it lists all methods of the class instead.
	 */
	private void commandSourceClass(StringTokenizer t) {
	    if (t.hasMoreTokens()) {
			String classId = t.nextToken();
			if (classId==null) {
				return;
			}
			classId=classId.trim();
			if (classId.equals("")) {
				return;
			}
	        try {
				ReferenceType type = Env.getReferenceTypeFromToken(classId);
				if (type == null) {
	                MessageOutput.println("is not a valid id or class name", classId);
	                return;
				}
				String filename = type.sourceName();
				String refName = type.name();
				int iDot = refName.lastIndexOf('.');
				// A class in the default package has no dot, giving an empty prefix and just the
				// source file name.
				String pkgName = (iDot >= 0) ? refName.substring(0, iDot + 1) : "";
				String full = pkgName.replace('.', File.separatorChar)+ filename;
				String content=Env.sourceLine(full, -1);
				MessageOutput.printDirectln("File content: " + full);
				MessageOutput.printDirectln(content);
	        } catch (AbsentInformationException e) {
				// The type is looked up again here because the one from the try block is not in
				// scope.
				ReferenceType cls = Env.getReferenceTypeFromToken(classId);
	            if (cls != null) {
					Commands c = new Commands();
		    		List methods = cls.allMethods();
		    		StringBuffer methodsList = new StringBuffer();
		    		for (int i = 0; i < methods.size(); i++) {
		    		    Method method = (Method)methods.get(i);
		    		    methodsList.append("        ");
		    		    methodsList.append(method.declaringType().name());
		    		    methodsList.append(".");
		    		    methodsList.append(c.typedName(method));
		    		    methodsList.append('\n');
		    		}
	                MessageOutput.printDirect("List of methods (no source information available) for " + classId + ":\n" + methodsList.toString());
	            } else {
	                MessageOutput.printDirectln("no source information available for " + classId);
	            }
	        } catch (FileNotFoundException exc) {
				ReferenceType cls = Env.getReferenceTypeFromToken(classId);
	            if (cls != null) {
					Commands c = new Commands();
		    		List methods = cls.allMethods();
		    		StringBuffer methodsList = new StringBuffer();
		    		for (int i = 0; i < methods.size(); i++) {
		    		    Method method = (Method)methods.get(i);
		    		    methodsList.append("        ");
		    		    methodsList.append(method.declaringType().name());
		    		    methodsList.append(".");
		    		    methodsList.append(c.typedName(method));
		    		    methodsList.append('\n');
		    		}
	                MessageOutput.printDirect("List of methods (source file not found) for " + classId + ":\n" + methodsList.toString());
	            } else {
			        MessageOutput.printDirectln("source file not found for " + classId);
	            }
	        } catch (IOException exc) {
	            MessageOutput.println("I/O exception occurred:", exc.toString());
	        }
	        return;
		}

		MessageOutput.printDirectln("usage: sourceclass <classid>");
	}
	 
	/**
	 * Tries up to ten times to get the component map, then prints every resource ending in ".java"
	 * with its module name and time stamp. A DBException in one component is traced and the rest
	 * are still listed. A count of zero, including after a failure, prints "no source files
	 * found".
	 */
	private void commandDbsources() {
		int count = 0;
		MessageOutput.printDirectln("List of Java source files located in the database:");
		try {
			DBView sapDbView = DBFactory.getDBView(null);
			DBView.Layer layer = sapDbView.getLayer();

			Iterator it = null;
			for(int i=0;(i<10) && (it == null);i++) {
				try {
					it = layer.getComponents().values().iterator();	
				} catch (Exception e) {
				}
			}
			if (it == null) {
				debugTrace("Java Mini Debugger: commandDbsources failed in layer.getComponents()");
			}

			while (it!=null&&it.hasNext()) {
				try {
					DBView.Component component=(DBView.Component)it.next();
					Iterator crit = component.getResources().values().iterator();
					while (crit.hasNext()) {
						DBView.Resource resource = (DBView.Resource)crit.next();
						String resname = resource.getName();
						if (resname != null && resname.endsWith(".java")) {
							DBView.Module module = resource.getModule();
							MessageOutput.printDirectln("        " + resname + " in " + module.getName() + " (" + new Date(module.getTimeStamp()) + ") ");
							++count;
						}
					}
				} catch (DBException dbe) {
		    	    logException(dbe);
				}
			}
		} catch (Exception e) {
		    printInternalException(e);
		}
		if (count == 0) {
			MessageOutput.printDirectln("        no source files found");
		}
	}
	 

	/**
	 * Drops the connection and the session, so the next empty debugcommand request creates a fresh
	 * one. With terminateDebugger set, the process ends through System.exit(0).
	 */
	private void commandExit(boolean terminateDebugger) {
		try {
		    if (Env.connection() != null) {
				handler = null;
		        Env.shutdown();
				Thread.yield();		
		    }
	    } catch (VMNotConnectedException nce) {
	    	// ignored
	    } catch (VMDisconnectedException de) {
	    	// ignored
	    } catch (Exception e) {
	        logException(e);
		}
		handler = null;
		mytty = null;
		if (terminateDebugger) {
		    System.exit(0);
		}
	}


	/**
	 * Padding chosen by the digit count of the line number so that padding plus number always take
	 * seven characters.
	 */
	private static final String[] spaces = {" ", "  ", "   ", "    ", "     ", "      "};
 		
	/**
	 * Shown as the second line of every screen; a click on row 2 is resolved against this text
	 * word by word.
	 */
	private static final String commandline = "        attach  step  stepup  next  cont  help  checkpoints  source  dbsources  classes ";  	
	
	/**
	 * With any argument it runs each line of "<username>.jchk" as a command, skipping blank lines
	 * and lines starting with '#'. A failing line is traced and the rest still run. Without an
	 * argument it lists the file with numbered lines under an "activate all" entry.
	 */
	private void commandCheckpoints(StringTokenizer t) {
		MessageOutput.clearOutBuffer();
	    if (t.hasMoreTokens()) {
			MessageOutput.printDirectln("executing checkpoint list ...\n");
	    	try {
				File f = new File(username + ".jchk");
				if (f.canRead()) {
					BufferedReader in = new
					    BufferedReader(new FileReader(f));
					String str;
					while ((str = in.readLine()) != null) {
						if (str.trim().length() == 0) {
							continue;
						}
						if (str.startsWith("#")) {
							continue;
						}		 	           
				            try {
	                            StringTokenizer cmd = new StringTokenizer(str);
								// Runs on the shared session, not on this, so checkpoint commands
								// act on the same state as typed ones.
								mytty.executeCommand(cmd);
				            } catch (Exception ce) {
							    logException(ce);
				            }
					}
					in.close();
				} else {
					MessageOutput.printDirectln("Checkpoint list could not be read.");
				}
	    	} catch (Exception e) {
	    		MessageOutput.clearOutBuffer();
				MessageOutput.printDirectln("Checkpoint list could not be read (exception occurred).");
	    	    logException(e);
	    	}
			return;
	    }
	    try {
			File f = new File(username + ".jchk");
			if (f.canRead()) {
				MessageOutput.printDirectln("Checkpoint list:");
				BufferedReader in = new BufferedReader(new FileReader(f));
				String str; boolean header = false; int j = 0, i = 0;
				while ((str = in.readLine()) != null) {
					if (! header) {
						MessageOutput.printDirectln("        activate all");
						header = true;
					}
					// For i from 0 to 8, j is 5: six spaces plus one digit. For i = 9, j drops to
					// 4: five spaces plus "10". Both keep the seven-character prefix that
					// commandSelection strips.
					j = spaces.length-1;
					if (i >= 9) --j;
					if (i >= 99) --j;
					if (i >= 999) --j;
					if (i >= 9999) --j;
					if (i >= 99999) --j;
					if (j < 0) {
						j = 0;
					}
					++i;
					MessageOutput.printDirectln(spaces[j]+i+" " + str);
				}
				in.close();
			} else {
				if (! f.exists()) {
					MessageOutput.printDirectln("Checkpoint list does not exist.");
				} else {
					MessageOutput.printDirectln("Checkpoint list could not be read.");
				}
			}
	    } catch (Exception e) {
	    	MessageOutput.clearOutBuffer();
			MessageOutput.printDirectln("Checkpoint list could not be read (exception occurred).");
	    	logException(e);
	    }
	}
	
	/**
	 * Returns the space-delimited word at a one-based column, or an empty string. With commandline
	 * and column "10", index 9 is inside "attach"; scanning left stops at index 8 and scanning
	 * right at index 13, giving "attach". A blank column, a one-character word or a word that
	 * reaches the last character gives an empty string.
	 */
	private static String getCommandAt(String line, String column) {
		int col = -1;
		int len = line.length();
		try {
			col = Integer.parseInt(column);	
		} catch (Throwable e) {			
		}
		if (--col < 0 || col >= len) {
			return "";
		}
		if (line.charAt(col) == ' ') {
			return "";
		}	
		while (col > 0) {
			if (line.charAt(col-1) == ' ') {
				break;
			} else {
				--col;	
			}
		}
		int start = col;
		while (col < len-1) {
			if (line.charAt(col+1) == ' ') {
				break;
			} else {
				++col;	
			}
		}
		int end = col;
		
		if (start < 0 || start >= len || start >= end || end <= 0 || end >= len-1) {
			return "";
		}
		return line.substring(start, end+1);
	}
	
	/**
	 * Number of source lines in the excerpt; clicks change it in steps of 5 with a floor of 10.
	 */
	private int showNumSourceLines = 20;
	/**
	 * Marker line placed above each source excerpt; commandSelection recognizes it by exact text
	 * and uses it to identify numbered source lines.
	 */
	private static final String sourceLines = "        more lines   fewer lines ";
	
	/**
	 * Number of stack frames shown; clicks change it in steps of 3 with a floor of 1.
	 */
	private int showNumStackLines = 5;
	private static final String stackLines = "        more frames  fewer frames ";
	
	/**
	 * Turns "command <row> <col>" (both one-based) into a command line for the clicked spot of
	 * lastOut. Row 2 always means the commandline. Other rows are matched first on their own text,
	 * then on the nearest header above them. Some clicks change session state directly and return
	 * an empty string, so debugcommand only rebuilds the screen.
	 */
	private String commandSelection(String command) {
		if (command == null) {
			return "";
		}
		String row = null;
		String col = null;
		int nrow = -1;
		int ncol = -1;
		StringTokenizer t = new StringTokenizer(command);
		if (t.hasMoreTokens()) {
			t.nextToken();
		}
	    if (t.hasMoreTokens()) {
			row = t.nextToken();
	    }
	    if (t.hasMoreTokens()) {
			col = t.nextToken();
	    }
	    if (row == null || col == null) {
	    	MessageOutput.printDirectln("Usage: command row col");
			return "";
	    }
		try {
			nrow = Integer.parseInt(row);	
		} catch (Throwable e) {
			return "";
		}
		if (nrow < 1) {
			return "";
		};
		try {
			ncol = Integer.parseInt(col);	
		} catch (Throwable e) {
			return "";
		}
		if (ncol < 1) {
			return "";
		};
		
		if (nrow == 2) {
			String cmd = getCommandAt(commandline, col);
			if (cmd.equals("stepup")) {
				cmd = "step up";
			}
			return cmd;
		}
		
		String[] lines = lastOut.split("\n");
		if (nrow > lines.length) {
			return "";
		};
		String line = lines[nrow-1];
		
		// The prefix "Command output for: dump " is 25 characters long. For "Command output for:
		// dump a.b.c", a click at column 28 (on 'b') finds the dot at index 28 and gives "dump
		// a.b". Clicks at or before column 24, or with no later dot, rerun the dump itself.
		if (line.startsWith("Command output for: dump ")) {
			if (ncol > 24) {
				int pos = line.indexOf(".", ncol);
				if (pos > 0) {
					return "dump " + line.substring(25, pos);
				}
			}
			return line.substring(20);
		}
		
		// numbered line of a source code excerpt: dump the identifier at the clicked column
		if (line.length()>0 && Character.isDigit(line.charAt(0))) {
			for (int i=nrow-2;i >= 0;i--) {
				if (lines[i].equals(sourceLines)) {
					String ident = getJavaIdentifier(line, ncol - 1);
					if (ident != null) {
						return "dump " + ident;
					}
					return "";
				}				
			}
		}
		
		// check more cases - all lines start with space
		if (! line.startsWith(" ")) {
			return "";
		}
		// In sourceLines, "more lines" covers indices 8 to 17 and "fewer lines" starts at 21. For
		// example, column 10 becomes index 9 and adds five lines. The empty return makes
		// debugcommand redraw with the new size.
		if (line.equals(sourceLines)) {
			// more/fewer lines
			int pos1 = sourceLines.indexOf("more lines");
			int pos2 = sourceLines.indexOf("fewer lines"); 
			if (pos1 <= 0 || pos2 <= 0 || ncol < 1) {
				return "";
			}
			--ncol;
			if (pos1 <= ncol && ncol < pos1+10) {
				showNumSourceLines += 5;
			} else if (pos2 <= ncol && ncol < pos2+10) { 
				showNumSourceLines -= 5;
				if (showNumSourceLines < 10) {
					showNumSourceLines = 10;
				}
			}
			return "";
		} else if (line.equals(stackLines)) {
			// more/fewer frames
			int pos1 = stackLines.indexOf("more frames");
			int pos2 = stackLines.indexOf("fewer frames"); 
			if (pos1 <= 0 || pos2 <= 0 || ncol < 1) {
				return "";
			}
			--ncol;
			if (pos1 <= ncol && ncol < pos1+11) {
				showNumStackLines += 3;
			} else if (pos2 <= ncol && ncol < pos2+12) { 
				showNumStackLines -= 3;
				if (showNumStackLines < 1) {
					showNumStackLines = 1;
				}
			}
			return "";
		}
		
		// get header line
		String header = null;
		for (int i=nrow-2;i >= 0;i--) {
			if (! lines[i].startsWith(" ")) {
				header = lines[i];
				break;
			}
		}
		if (header == null) {
			return "";
		}
		
		// Takes the token that starts with "0x", found at index 8 or later and at least three
		// characters long, as the thread id, for example "thread 0x1a2".
		if (header.startsWith("Thread Group")) {
			// find the thread id
			int pos = line.indexOf("0x");
			if (pos < 8) {
				return "";
			} 
			int end = line.indexOf(" ", pos);
			if (end < pos+3) {
				return "";
			}
			return "thread " + line.substring(pos, end);
		} else if (header.startsWith("Available connections:")) {
			return line.trim();
		} else if (header.startsWith("List of classes:")) {
			return "sourceclass " + line.trim();
		} else if (header.startsWith("List of Java source files")) {
			try {
				StringTokenizer st = new StringTokenizer(line);
				return "source " + st.nextToken();
			} catch (Throwable e) {
				return "";	
			}
		} else if (header.startsWith("Breakpoints:")) {
			if (line.indexOf("clear all breakpoints") >= 0) {
				return "clearall";
			}
			return "clear " + line.trim();
		} else if (header.startsWith("Exceptions:")) {
			if (line.indexOf("clear all exceptions") >= 0) {
				return "ignoreall";
			}
			return "ignore " + line.trim();
		} else if (header.startsWith("Watchpoints:")) {
			if (line.indexOf("clear all watchpoints") >= 0) {
				return "unwatchall";
			}
			int pos1 = line.indexOf(" of "); 
			if (pos1 > 0) {
				String ty = "access ";
				if (line.indexOf("modification of") >= 0) {
					ty = "";
				}
				return "unwatch " + ty + line.substring(pos1+4); 
			}
			return "";
		} else if (header.startsWith("Current stack of")) {
			try {
				int pos1 = line.indexOf("[");
				int pos2 = line.indexOf("]");
				int num = Integer.parseInt(line.substring(pos1+1, pos2));
				ThreadInfo threadInfo = ThreadInfo.getCurrentThreadInfo();
		        if (threadInfo == null) {
		            return "";
		        }
		        int cfi = threadInfo.getCurrentFrameIndex()+1;
		        if (num < cfi) {
		        	return "down " + (cfi - num);
		        } else if (num > cfi) {
		        	return "up " + (num - cfi);
		        } 
				return "";
			} catch (Throwable e) {
				return "";	
			}
		} else if (header.startsWith("File content:")) {
			try {
				String filename = header.substring(header.indexOf(":")+1).trim();
				String classId = filename.substring(0, filename.lastIndexOf(".java"));
				classId = classId.replace('/','.');
				classId = classId.replace('\\','.');
				StringTokenizer st = new StringTokenizer(line);
				String lineNumber = st.nextToken();
				if (lineNumber==null || classId==null || lineNumber.equals("") || classId.equals("")) {
					return "";
				}
				return "stop at " + classId + ":" + lineNumber + "\nsource " + filename;
			} catch (Throwable e) {
				return "";	
			}
		} else if (header.startsWith("List of methods") ) {
			return "stop in " + line.trim();
		} else if (header.startsWith("Local variables:") || header.startsWith("Method arguments:")) {
			try {
				StringTokenizer st = new StringTokenizer(line);
				String variable = st.nextToken();
				return "dump " + variable;
			} catch (Throwable e) {
				return "";	
			}
		} else if (header.startsWith("Command output for: dump ")) {
				int pos1 = line.indexOf(": instance of");
				String varname = header.substring(25);
				try {
					if (pos1 > 0) {
						String member = line.substring(0, pos1).trim();
						int pos2 = member.lastIndexOf(".");
						if (pos2 > 0) {
							member = member.substring(pos2+1);
						}
						return "dump " + varname + "." + member;
					}
					String x = line.trim();
					pos1 = x.indexOf("] instance of");
					if (pos1 > 0) {
						x = x.substring(0, pos1+1);
						return "dump " + varname + x;
					}
				} catch (Throwable e) {
				}
				return header.substring(20);
		} else if (header.startsWith("Checkpoint list:")) {
			if (line.indexOf("activate all") < 0) {
				return line.substring(7) + "\ncheckpoints";
			}
			return "checkpoints activate";
		} else if (header.startsWith("Expressions:")) {
			try {
				if (line.indexOf("clear all expressions") != -1) {
					mytty.exprList.clear();
				} else if (line.startsWith("        ")) {
					StringTokenizer st = new StringTokenizer(line);
					int index = Integer.parseInt(st.nextToken()) - 1;
					if (index >= 0 && index < mytty.exprList.size()) {
						// check which word in command row is clicked
						int pos1 = line.indexOf(':');
						if (pos1 <= 8 || ncol >= pos1) {
							// click was no 'command'
							return "";
						}
						String cmd = getCommandAt(line, col);
			      	    if (cmd!=null) {
							if (cmd.equals("enable")) {
								StringBuffer cmdPrint = (StringBuffer) mytty.exprList.get(index);
								cmdPrint.setCharAt(0, '1');
							} else if (cmd.equals("disable")) {
								StringBuffer cmdPrint = (StringBuffer) mytty.exprList.get(index);
								cmdPrint.setCharAt(0, '0');								
							} else if (cmd.equals("clear")) {
								mytty.exprList.remove(index);
							}
			      	    }
					}
				}
			} catch (Throwable e) {
			}
			return "";
		}
		return "";
	}

	/**
	 * Prints an "attach <port>" line for every VM in debug state 4 with a positive port. It
	 * returns that port when there is exactly one, otherwise -1.
	 */
	private int listOpenConnections() {
		MessageOutput.printDirectln("Available connections:");
		int num = 0;
		int lastport = 0;
		try {
			Vm[] vms = VmFactory.getAllVms();
			for (int i=0;i < vms.length;i++) {
				try {
					VmDebugInfo vdi = vms[i].getDebugInfo();
					int state = vdi.getDebugState();
					if (state == 4) {
				        int port = vdi.getDebugPort();
				        if (port > 0) {
				        	MessageOutput.printDirectln("        attach " + port);
				        	++num;
				        	lastport = port;
				        }
					}
				} catch (Exception ee) {
				}
			}
		} catch (Exception e) {
    	    logException(e);
		}
		if (num == 0) {
       		MessageOutput.printDirectln("        No open connections.");
		}
		if (num == 1) {
			return lastport;
		}
		return -1;
	}
	
	/**
	 * Produces one complete screen for a request line. Without a session, only an empty line is
	 * accepted. It then needs user info and a successful Usr.lockCurrentVm call, loads the message
	 * bundle, sets the user name used in file names, replays the stop point file and shows help.
	 * Several commands may be joined by newlines, as click results do.
	 */
	public static String debugcommand(String ln) {
		if (mytty == null) {
			if (! ln.equals("")) {
				return "Java Mini Debugger Internal Error: could not create debugger session, please try again.";
			}
			ln = "help";
	        UsrInfo ui = Usr.getMyUsrInfo(null);
	        if (ui == null) {
		        return "Java Mini Debugger Internal Error: could not get user information, please try again.";
	        }
	        if (-1 == Usr.lockCurrentVm(ui.tid, ui.mode)) {
		        return "Java Mini Debugger Internal Error: could not bind Java VM to ABAP session, please try again.";
	        }
	        try {
			    MessageOutput.textResources = ResourceBundle.getBundle(
					    "com.sap.vmc.remserver.builtin.md.TTYResources",
					    Locale.getDefault());
				mytty = new TTY();
				mytty.username = "unknown";
			    if (ui.name != null && ui.name.length() > 0) {
			    	mytty.username = ui.name.trim();
			    }
			    mytty.readStoppointsFile();			    
	        } catch (Throwable e) {
				return e.toString();
			}
		}
		if (mytty == null) {
			return "Java Mini Debugger: debugger initialization failed";
		}
		
		// Click requests are replaced by the command they select, which may be empty or hold
		// several lines.
		if (ln.startsWith("command ")) {
			ln = mytty.commandSelection(ln);
		}
		
		Commands evaluator = new Commands();
		StringBuffer part1b = new StringBuffer(); // result of command in first line
		StringBuffer part2b = new StringBuffer(); // list of connections
		StringBuffer part3b = new StringBuffer(); // breakpoints, watchpoints
		StringBuffer part4b = new StringBuffer(); // threads
		StringBuffer part5b = new StringBuffer(); // locals
		StringBuffer part6b = new StringBuffer(); // stack
		StringBuffer part7b = new StringBuffer(); // source code
		StringBuffer part8b = new StringBuffer(); // expressions
   		boolean disconnectedException = false;
    	int myport = 0;
			
	    try {    	
	        if (ln != null && !ln.trim().equals("")) {
	           	// clearOutBuffer runs before each command that has tokens, so part1 holds what the
	           	// last such command wrote.
	           	String[] cmds = ln.split("\n");
	        	for (int ci = 0;ci < cmds.length;ci++) {
		           StringTokenizer t = new StringTokenizer(cmds[ci]);
		           if (t.hasMoreTokens()) {
		           	   MessageOutput.clearOutBuffer();
		               mytty.executeCommand(t);
		           }
		           
		           Thread.yield();
		           MessageOutput.println();
	        	}
            
	           String part1 = MessageOutput.getOutBufferStripped();    
	           if (part1.startsWith("File content:")) {
	           	  part1b.append(part1);
	              part1b.append("\n");
	           } else if (part1.length() > 0) {
		           // not for: File content
		           String[] o = part1.split("\n");
		           // Output whose first line ends with ':' already has its own header and is kept.
		           // Otherwise it gets a "Command output for:" header and eight-space indented
		           // lines with control characters shown as '#'. That layout is what
		           // commandSelection later parses.
		           if (! o[0].endsWith(":")) {
					   part1b.append("Command output for: ");
					   part1b.append(ln);
		               part1b.append("\n");
			           for (int oi=0;oi < o.length;oi++) {
				           part1b.append("        ");
						   // control characters are masked in the output
				           part1b.append(o[oi].replaceAll("\\p{Cntrl}", "#"));
				           part1b.append("\n");
			           }
		           } else {
		           	   part1b.append(part1);
		           }
	              part1b.append("\n");
	           }
	        }	        
	        
	        // Enabled expressions are printed again on every screen. A parse failure or exception
	        // shows the error and switches that entry to '0', so it is not evaluated again until
	        // re-enabled.
	        if (mytty.exprList.size() > 0) {	        	
		        part8b.append("Expressions:\n");
		        part8b.append("        ");
		        part8b.append("clear all expressions\n");
	        	for (int i=0;i < mytty.exprList.size();i++) {
	        		StringBuffer cmdPrint = (StringBuffer) mytty.exprList.get(i);
	        		char firstC = cmdPrint.charAt(0);
	        		String cmdP = cmdPrint.substring(1);
	        		if (firstC == '1') {
			        	try {								
							evaluator.commandPrint(new StringTokenizer(cmdP), false);
							if (! Commands.getParseException()) {
								part8b.append("        ");
								part8b.append(i+1);
								part8b.append(" disable clear : ");
					            String[] o = (MessageOutput.getOutBufferStripped()).split("\n");
					            for (int oi=0;oi < o.length;oi++) {
						           if (oi > 0) {
					           	      part8b.append("        ");
						           }
							       part8b.append(o[oi].replaceAll("\\p{Cntrl}", "#"));
							       part8b.append("\n");
							    }
							} else {
								part8b.append("        ");
								part8b.append(i+1);
								part8b.append(" enable clear  : ");
								part8b.append(cmdP);
								part8b.append("\n");
								part8b.append("        ");
						        part8b.append(Commands.getParseExceptionString());
						        part8b.append("\n");
						        cmdPrint.setCharAt(0, '0');
						        firstC = '0';
					    	    MessageOutput.clearOutBuffer();
							}
						} catch (Exception pe) {
							part8b.append("        ");
							part8b.append(i+1);
							part8b.append(" enable clear  : ");
							part8b.append(cmdP);
							part8b.append("\n");
							part8b.append("        ");
					        part8b.append(pe.toString());
					        part8b.append("\n");
					        cmdPrint.setCharAt(0, '0');
					        firstC = '0';
				    	    MessageOutput.clearOutBuffer();
						}
	        		} else {
						part8b.append("        ");
						part8b.append(i+1);
						part8b.append(" enable clear  : ");
						part8b.append(cmdP);
						part8b.append("\n");
	        		}
	        	}
		        part8b.append("\n");
	        }
	        // Each print that parses appends a new enabled entry, even when the same expression is
	        // already listed.
	        if (ln != null && ln.startsWith("print ")) {
	        	String cmdP = ln.substring(6);
	        	try {								
					evaluator.commandPrint(new StringTokenizer(cmdP), false);
					if (! Commands.getParseException()) {
						// expression parsed fine
						StringBuffer newPrint = new StringBuffer();
						newPrint.append('1');
						newPrint.append(cmdP);
						mytty.exprList.add(newPrint);
					}
				} catch (Exception ex) {
				}
	        }

            
	    } catch (VMNotConnectedException nce) {
		      MessageOutput.clearOutBuffer();
	          part1b.setLength(0);
	          part1b.append("Connection closed during execution of command\n");
	    } catch (VMDisconnectedException de) {
	          MessageOutput.clearOutBuffer();
	          part1b.setLength(0);
	          part1b.append("Connection closed during execution of command\n");
	    } catch (Exception e) {
		    printInternalException(e);
	        part1b.setLength(0);
			part1b.append(MessageOutput.getOutBufferStripped());
		}
	
		// Without a connection the available VMs are listed. When attached, the port moves into
		// the screen header and this section stays empty.
		try {				
	    	if (Env.connection()==null) {
				mytty.listOpenConnections();
	       		part2b.append(MessageOutput.getOutBuffer());
	    	} else if (mytty.getPort() > 0) {
	    		myport = mytty.getPort();
	    	} else {
	       		part2b.append("No open connections.\n");    		
	    	} 	
	    	MessageOutput.clearOutBuffer();
	    	if (part2b.length() > 0) {
	       		part2b.append("\n");
	    	} 
	    } catch (VMNotConnectedException nce) {
	    	disconnectedException=true;	    		      
	    } catch (VMDisconnectedException de) {
	       	disconnectedException=true;	    		      
	    } catch (Exception e) {
		    logException(e);
		}
		
	    // Stop points are listed even without a connection, since they are kept and persisted
	    // independently of the VM.
	    try {	
				evaluator.listBreakpoints();
				evaluator.listCaughtExceptions();
				evaluator.listWatchpoints();
	       		part3b.append(MessageOutput.getOutBuffer());
	    	   	if (part3b.length() > 0) {
	    	   		part3b.append("\n");
	    	   	}  
	    } catch (VMNotConnectedException nce) {
	    	disconnectedException=true;	    		      
	    } catch (VMDisconnectedException de) {
	       	disconnectedException=true;	    		      
	    } catch (Exception e) {
		    logException(e);
		}
		
		if (Env.connection() != null) {
			// Gives the VM up to one second to report a current thread, so the locals, stack and
			// source sections below can find it.
			mytty.isCurrentThreadValid(1000);
			
		    try {
				evaluator.listThreads();
	    	   	part4b.append(MessageOutput.getOutBuffer());
    	   		if (part4b.length() > 0) {
    	   			part4b.append("\n");
    	   		}  
			} catch (VMNotConnectedException nce) {
	    	   	disconnectedException=true;	    		      
			} catch (VMDisconnectedException de) {
	    	  	disconnectedException=true;	    		      
			} catch (Exception e) {
	        	logException(e);
	    	}
			try {				
		        ThreadInfo threadInfo = ThreadInfo.getCurrentThreadInfo();
		        if ((threadInfo != null) ) {
		       		evaluator.commandLocals();
	    	       	part5b.append(MessageOutput.getOutBuffer());
				   	if (part5b.length() > 0) {
				   		part5b.append("\n");
				   	}	   	
		        }  
			} catch (VMNotConnectedException nce) {
	    	   	disconnectedException=true;	    		      
			} catch (VMDisconnectedException de) {
	    	  	disconnectedException=true;	    		      
			} catch (InternalException ie) {
				// Error code 32 shows a fixed "not visible" message in place of the locals; other
				// codes are only traced.
				int errorCode = ie.errorCode();
				if	(errorCode == 32) {
		        	part5b.setLength(0);
			        part5b.append("Local variables not visible.\n\n");
				} else {
		            logException(ie);
				}
			} catch (Exception e) {
   	        	logException(e);
	    	}
			
			try {
		        ThreadInfo threadInfo = ThreadInfo.getCurrentThreadInfo();
		        if ((threadInfo != null) ) {
		        	StackFrame frame = threadInfo.getCurrentFrame();
			        if (frame != null) {
	        		    evaluator.dumpStack(threadInfo, true);
	        		    String[] stackline = MessageOutput.getOutBuffer().split("\n");
	        		    part6b.append("Current stack of " + threadInfo.getThread().name() + ":");
	        		    part6b.append("\n");
	        		    part6b.append(stackLines);
	        		    part6b.append("\n");
	        		    int ci = 0;
	        		    // At most showNumStackLines frames are shown, and "..." marks that more
	        		    // exist.
	        		    for (ci=0;ci < stackline.length && ci < mytty.showNumStackLines;ci++) {
		        		 	part6b.append(stackline[ci]);
		        		    part6b.append("\n");       		   	
	        		    }
	        		    if (ci < stackline.length) {
	        		    	part6b.append("        ...\n");
	        		    }
					   	if (part6b.length() > 0) {
					   		part6b.append("\n");
					   	}
			        } else {
			        	part6b.append("Current thread's frame not visible. Press <enter> for status update.\n\n");
			        }
		        } else {
		        	part6b.append("No current thread visible. Press <enter> for status update.\n\n");
		        }
			} catch (VMNotConnectedException nce) {
				disconnectedException=true;	    		      
			} catch (VMDisconnectedException de) {
				disconnectedException=true;	    		      
			} catch (Exception e) {
   	        	logException(e);
	    	}  		
			
			try {
		        ThreadInfo threadInfo = ThreadInfo.getCurrentThreadInfo();
		        if ((threadInfo != null) ) {
		        	StackFrame frame = threadInfo.getCurrentFrame();
			        if (frame != null) {
				        com.sun.jdi.Location loc = frame.location();
				        int lineno = loc.lineNumber();
				        if (lineno == -1) {
				        	part7b.append("No source code information (line unknown).\n");
				        } else {
							String x = null;
				            try {
								x = Env.sourceLine(loc, lineno);
							} catch (FileNotFoundException e) {
				        		String d = e.getMessage();
				        		if (d == null) {
				        			d = "";
				        		}
				        		part7b.append("No source code at ");
				        		part7b.append(Commands.locationString(loc));
				        		part7b.append(" (");
				        		part7b.append(d);
				        		part7b.append(").\n");
							}
				            if (x != null) { 
				            	part7b.append("Source code excerpt for ");
				            	part7b.append(threadInfo.getThread().name());
				            	part7b.append(" at ");
				            	part7b.append(Commands.locationString(loc));
				            	part7b.append(":\n");
				            	part7b.append(sourceLines);
				            	part7b.append("\n");
				            	int startLine = Math.max(lineno - mytty.showNumSourceLines/2, 1); 
				            	int endLine = startLine + mytty.showNumSourceLines;
				            	for (int i=startLine;i <= endLine;i++) {
				            		String sourceLine = null;
				            		try {
				            			sourceLine = Env.sourceLine(loc, i);
				            		} catch (FileNotFoundException e) {
				            		}
				            		if (sourceLine == null) {
				            			break;
				            		} else if (i == lineno) {
				            			part7b.append(i);
					            		part7b.append(" => ");
					            		part7b.append(sourceLine);
					            		part7b.append("\n");					            			
				            		} else {
				            			part7b.append(i);
					            		part7b.append("    ");
					            		part7b.append(sourceLine);
					            		part7b.append("\n");
				            		}
				            	}
				            } 
				        }
					   	if (part7b.length() > 0) {
					   		part7b.append("\n");
					   	}
			        } else {
			        	part7b.append("No source code information available (no stack frame visible).\n\n");
			        }	           
		        } else {
		        	part7b.append("No source code information available (no thread visible).\n\n");		                    	
		        }
			} catch (VMNotConnectedException nce) {
				disconnectedException=true;	    		      
			} catch (VMDisconnectedException de) {
				disconnectedException=true;	    		      
			} catch (FileNotFoundException e) {
				// missing source is ignored
			} catch (Exception e) {
   	        	logException(e);
	    	}
		}

	    // Fixed section order; commandSelection finds each section only by its header text, not by
	    // its position.
	    StringBuffer resultBuf = new StringBuffer();
    	resultBuf.append(part2b);	// connections	    	
    	resultBuf.append(part1b);	// result of command in first line
		resultBuf.append(part8b);	// expressions
	    resultBuf.append(part7b);   // source code
    	resultBuf.append(part5b);	// locals
        resultBuf.append(part6b);   // stack
        resultBuf.append(part4b);   // threads
        resultBuf.append(part3b); 	// breakpoints, watchpoints
        
        // Any disconnect seen while building the screen shuts the connection down and returns a
        // freshly built screen from an empty request, which runs no command.
        if (disconnectedException) {
        	resultBuf.insert(0, "\nDebugging connection has been closed.\n\n");
        	try {
				if (Env.connection() != null) {
					mytty.handler = null;
			        Env.shutdown();
					Thread.yield();		
			    }
			} catch (Throwable e) {
			}
    	    MessageOutput.clearOutBuffer();
        	return debugcommand("");
        }	        

        StringBuffer myout = new StringBuffer();
        if (myport > 0) {
    	    myout.append("Available commands (debuggee at port ");
        	myout.append(myport);
        	myout.append("): activate per double click or enter at command line below)\n");
        } else {
            myout.append("Available commands: activate per double click or enter at command line below\n");
        }
		myout.append(commandline);
	    myout.append("\n\n");
	    int tabPos = -1;
	    // Tabs become eight spaces in the returned text.
	    while ((tabPos = resultBuf.indexOf("\t")) != -1) {
	    	resultBuf.replace(tabPos, tabPos+1, "        ");
	    }
	    myout.append(resultBuf);
        // Kept so the next "command row col" request is resolved against exactly this text.
        mytty.lastOut = myout.toString();
		return mytty.lastOut;
	}
	
	/**
	 * Trace location created lazily on first use; if none can be obtained, trace calls do nothing.
	 */
	private static Location location = null;	
    
	/**
	 * Sends the message and the throwable to the trace location at level 300.
	 */
	private static void debugThrowableTrace(String msg, Exception e)
	{
		 if (location == null) 
	     {
			 location = Location.getLocation(TTY.class);
	         if(location == null)
	         {
	        	 return;
	         }
	     }
	  
	     location.traceThrowableT(300, msg, e);      
	} 

	protected static void printInternalException(Exception e) {
		debugThrowableTrace("Java Mini Debugger: unexpected exception", e);
    }
	
	protected static void logException(Exception e) {
		debugThrowableTrace("Java Mini Debugger: log exception", e);
    }
	   
    protected static void debugTrace(String s) 
	{
    	if (location==null)
		{
			location = Location.getLocation(TTY.class);
			
			if (location == null)
			{
				return;
			}
		}
		
		location.debugT(s);
	} 

	/**
	 * Expands left and right from the zero-based column over letter-or-digit characters, then
	 * drops leading digits. A click on 'b' in "x = 3ab;" yields "ab". A click on a non-identifier
	 * character, or a run with no letter such as a line number, yields null.
	 */
	private static String getJavaIdentifier(String line, int ncol) {
		if (ncol >= line.length()) {
			return null;
		}
		String var = "";
		for (int i=ncol;i >= 0;i--) {
			char x = line.charAt(i);
			if (Character.isJavaLetterOrDigit(x)) {
				var = x + var;
			} else {
				if (i == ncol) {
					return null; // first char not ok
				}
				break;
			}
		}
		for (int i=ncol+1;i < line.length();i++) {
			char x = line.charAt(i);
			if (Character.isJavaLetterOrDigit(x)) {
				var = var + x;
			} else {
				break;
			}
		}
		for (int i=0;i < var.length();i++) {
			char x = var.charAt(i);
			if (Character.isJavaLetter(x)) {
				return var.substring(i);
			}
		}
		return null;
	}
	

	/**
	 * Rebuilds one command line per stop point in the form readStoppointsFile replays: "stop at",
	 * "catch", "watch" or "watch access". A fixed number of leading characters is removed from
	 * each spec's text, so the text format of these specs must not change. Any failure returns the
	 * lines gathered so far.
	 */
	private String listAllStoppoints() {
		String out = "";
		try {	
			Iterator iter = Env.specList.eventRequestSpecs().iterator();
			while (iter.hasNext()) {
				EventRequestSpec spec = (EventRequestSpec)iter.next();
				if (spec instanceof BreakpointSpec) {
					String x = ((BreakpointSpec)spec).toString().substring(11);
					out += "stop at " + x + "\n";	
				} else if (spec instanceof ExceptionSpec) {
					out += "catch " + ((ExceptionSpec)spec).toString() + "\n";										
				} else if (spec instanceof WatchpointSpec) {
					String x = ((WatchpointSpec)spec).toString();
					if (x.indexOf("modification of") >= 0) {
						out += "watch " + x.substring(22) + "\n";
					} else if (x.indexOf("accesses of") >= 0) {
						out += "watch access " + x.substring(18) + "\n";
					}					
				}
			}
		} catch (Exception e) {
			logException(e);
		}
		return out;
	}
	
	/**
	 * Set from the user info when the session is created; it names the ".jbrk" and ".jchk" files
	 * in the working directory.
	 */
	private String username = "unknown";
		
	/**
	 * Overwrites the file with the complete current list, so it always mirrors the stop points
	 * after the last change.
	 */
	private void writeStoppointsFile() {
		try {
			File f = new File (username+".jbrk");
			FileWriter fw = new FileWriter(f);
			fw.write(listAllStoppoints());
			fw.flush();
			fw.close();	
		} catch (Exception e) {
			logException(e);
		}	
	}
	
	/**
	 * Replays only "stop", "catch" and "watch" lines and ignores other commands. A failing line is
	 * traced and the rest continue. Output produced while replaying is discarded.
	 */
	private void readStoppointsFile() {
		try {
			File f = new File (username+".jbrk");
			if (f.canRead()) {
				Commands evaluator = new Commands();
			    BufferedReader in = new
			    BufferedReader(new FileReader(f));
	            String str;
	            while ((str = in.readLine()) != null) {
	            	try {
	                    StringTokenizer t = new StringTokenizer(str);
	                    String cmd = t.nextToken().toLowerCase();
	                	if (cmd.equals("stop")) {
	        			   		evaluator.commandStop(t);	
	                	} else if (cmd.equals("catch")) {
	        			   		evaluator.commandCatchException(t);	
	                	} else if (cmd.equals("watch")) {
	        			   		evaluator.commandWatch(t);	
	        			   	}
	            	}  catch (Exception ce) {
						logException(ce);	
					}
		        }
		        in.close();
		        MessageOutput.clearOutBuffer();
			}
		} catch (Exception e) {
			logException(e);	
		}
	}
	
	/**
	 * Polls about every 100 ms until a current thread is known or the time is up, so 1000 ms
	 * allows roughly ten attempts; it returns whether one was found.
	 */
	private boolean isCurrentThreadValid(long waitMillis) {
		int i = 0;
		ThreadInfo threadInfo = null;
    	long startTime = System.currentTimeMillis();
    	long endTime = startTime + waitMillis;
		try {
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
        		} catch (Throwable ee) {
        		}
	        	++i;
			}
		} catch (Exception ce) {
		}
		return (threadInfo != null);
	}
	   
	/**
	 * "enable" creates and maps the shared closure "enableDebug" in domain "/vmc.web" when it is
	 * not mapped yet. "disable" deletes it when mapped. With any argument or none, the current
	 * state is then reported, judged by whether map() returns non-null.
	 */
	private void commandWebservicedebug(StringTokenizer t) {

		if (t.hasMoreTokens()) {
			String cmd = t.nextToken().toLowerCase();
			if (cmd.equals("enable")) {
				try {
					SharingDomain domain = SharingDomain.getSharingDomainByFullName("/vmc.web");
				    MappableSharedClosure miscClosure = domain.getMappableSharedClosure("enableDebug");

					if (null == miscClosure.map()) {
						Integer dummy = new Integer(1);
						miscClosure.create(dummy);
						miscClosure.map();
					}
				} catch (Exception e) {
					logException(e);
				}
			} else if (cmd.equals("disable")) {
				try {
					SharingDomain domain = SharingDomain.getSharingDomainByFullName("/vmc.web");
					MappableSharedClosure miscClosure = domain.getMappableSharedClosure("enableDebug");
					if (null != miscClosure.map()) {
						miscClosure.delete();
					}
				} catch (Exception e) {
					logException(e);
				}
			}
		}
		
		try {
			SharingDomain domain = SharingDomain.getSharingDomainByFullName("/vmc.web");
			MappableSharedClosure miscClosure = domain.getMappableSharedClosure("enableDebug");
			if (null != miscClosure.map()) {
				MessageOutput.printDirectln("Debugging web service request is enabled.");
			} else {
				MessageOutput.printDirectln("Debugging web service request is disabled.");
			}
		} catch (Exception e) {
			logException(e);
		}
	}		    
}
