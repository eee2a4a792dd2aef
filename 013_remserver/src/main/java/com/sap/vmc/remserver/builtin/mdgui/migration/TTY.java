/*
 * Runs a text-screen debugger that attaches to a local debuggee VM over a JDI socket and returns
 * one complete screen of text for each call. debugcommand is the entry point: it creates one
 * static session (mytty) on first use, turns "command row col" clicks into command lines through
 * commandSelection, runs each line through executeCommand, and then builds the connections,
 * command output, expressions, source, locals, stack, threads and stoppoint sections into lastOut.
 * Event callbacks increment a counter under notifyObject through notifyEvent. Commands that resume
 * the VM clear that counter first and then block in waitEvent until an event arrives or the wait
 * times out. Breakpoints, catches and watches are written to a per-user ".jbrk" file after every
 * change and replayed when the session is created.
 */
package com.sap.vmc.remserver.builtin.mdgui.migration;

import com.sap.vmc.classload.admin.DBException;
import com.sap.vmc.classload.admin.DBFactory;
import com.sap.vmc.classload.admin.DBView;
import com.sap.vmc.core.monitor.vm.Vm;
import com.sap.vmc.core.monitor.vm.VmDebugInfo;
import com.sap.vmc.core.monitor.vm.VmFactory;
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
import java.util.StringTokenizer;

import sun.misc.CVM;

/**
 * Receives debuggee events through the EventNotifier callbacks. VM start, death and disconnect,
 * breakpoint, watchpoint, step and exception events call notifyEvent and so can end a waiting
 * command. Thread, class and method events only print or set state, so they never end a wait.
 */
public class TTY implements EventNotifier {
    /**
     * Set by a successful attach and cleared on VM death, disconnect, exit or re-attach. waitEvent
     * reads null as "connection gone" and shuts Env down after its wait ends.
     */
    EventHandler handler = null;
    /**
     * When true, attach waits for one event. When false, attach waits twice and each waitEvent
     * also polls until the first thread has started. The value is also passed to the EventHandler
     * constructor.
     */
    private static boolean stopAtAttach = true; /* set before starting a VM */

    /**
     * Reset on VM start, death and disconnect, and set by a thread start event. waitEvent reads it
     * only when stopAtAttach is false.
     */
    private boolean firstThreadStarted = false;
    /**
     * Clears the first-thread flag for the new VM and counts the start as an event, which is what
     * ends the first wait in commandAttach.
     */
    public void vmStartEvent(VMStartEvent se) {
        firstThreadStarted = false;
        Thread.yield(); // fetch output
        notifyEvent();
    }

    public void vmDeathEvent(VMDeathEvent e) {
        firstThreadStarted = false;
        // Dropping the handler makes the check at the end of waitEvent shut the stale Env
        // connection down once the current wait returns.
        handler = null;
        notifyEvent();
    }

    public void vmDisconnectEvent(VMDisconnectEvent e) {
        // Treated the same as VM death: the flag and handler are reset and the waiting command is
        // woken.
        firstThreadStarted = false;
        handler = null;
        notifyEvent();
    }

    public void threadStartEvent(ThreadStartEvent e) {
        // Does not call notifyEvent, so a thread start never ends a wait by itself; it only
        // releases the first-thread polling loop in waitEvent.
        firstThreadStarted = true;
    }

    public void threadDeathEvent(ThreadDeathEvent e) {
        // Do nothing
    }
    
    public void classPrepareEvent(ClassPrepareEvent e) {
        // Do nothing
    }
    
    public void classUnloadEvent(ClassUnloadEvent e) {
        // Do nothing
    }

    /**
     * Takes the request's "condition" property so that waitEvent can evaluate it after the stop. A
     * missing or empty condition leaves breakCondition as it was, which is null because
     * clearNotifyEvent resets it before each resume.
     */
    public void breakpointEvent(BreakpointEvent be) {
        Thread.yield(); // fetch output
        EventRequest eq = be.request();
        if (eq != null) {
            String x = (String)eq.getProperty("condition");
            if (x != null && !x.equals("")) {
                // Written before notifyEvent enters the lock, so the waiting thread sees the
                // condition together with the counter increment when it takes the same lock.
                breakCondition = x;
            }
        }
        notifyEvent();
    }

    /**
     * Prints the old and new values for a modification watchpoint, or only the field for an access
     * watchpoint, and then signals the waiting command.
     */
    public void fieldWatchEvent(WatchpointEvent fwe) {
        Field field = fwe.field();
        fwe.object();
        Thread.yield(); // fetch output
        if (fwe instanceof ModificationWatchpointEvent) {
            MessageOutput.printDirectln("Field modification: " + field.toString()
                        + " from " + fwe.valueCurrent()
                        + " to " +((ModificationWatchpointEvent)fwe).valueToBe());
        } else {
            MessageOutput.printDirectln("Field access: " + field.toString());
        }
        notifyEvent();
    }

    public void stepEvent(StepEvent se) {
        Thread.yield(); // fetch output
        notifyEvent();
    }

    public void exceptionEvent(ExceptionEvent ee) {
        Thread.yield(); // fetch output
        com.sun.jdi.Location catchLocation = ee.catchLocation();
        
        // A null catch location means the debuggee has no handler for the exception, so it is
        // reported as uncaught. Otherwise the message also gives the location where it will be
        // caught.
        if (catchLocation == null) {
            MessageOutput.lnprint("Exception occurred uncaught",
                                     ee.exception().referenceType().name());
        } else {
            MessageOutput.lnprint("Exception occurred caught",
                                        new Object [] { ee.exception().referenceType().name(),
                                          Commands.locationString(catchLocation) });
        }
        notifyEvent();
    }

    /**
     * Method entry and exit events only print a line; they never call notifyEvent, so they do not
     * end a step or cont wait.
     */
    public void methodEntryEvent(MethodEntryEvent me) {
        Thread.yield(); // fetch output
        MessageOutput.lnprint("Method entered:", new Object [] {me.method().declaringType().name(), me.method().name()});
    }

    public void methodExitEvent(MethodExitEvent me) {
        Thread.yield(); // fetch output
        MessageOutput.lnprint("Method exited:", new Object [] {me.method().declaringType().name(), me.method().name()});
    }

    public void vmInterrupted() {
        Thread.yield(); // fetch output
    }

    public void receivedEvent(Event event) {
        // do nothing
    }

    /**
     * Prints the fixed command reference. It covers the everyday commands only: table entries such
     * as suspend, resume, wait, up, down, thread, checkpoints and webservicedebug are not listed.
     */
    void help() {
        MessageOutput.printDirectln("attach <port>             -- connect to an VM listening for port\n" +
                                "exit                      -- exit debugger\n" +
                                "\n" +
                                "dbsources                 -- list Java source files located in the database\n" +
                                "source [source file]      -- list Java source files reachable per source path\n" +
                                "                             or display source file content\n" +
                                "classes                   -- list currently known classes\n" +
                                "sourceclass <class id>    -- display source file content for class\n" +
                                "sourcepath [add] [path]   -- display or change the source path\n" +
                                "\n" +
                                "step                      -- execute current line\n" +
                                "step up                   -- execute until the current method returns to its caller\n" +
                                "stepi                     -- execute current instruction\n" +
                                "next                      -- step one line (step OVER calls)\n" +
                                "cont                      -- continue execution from breakpoint\n" +
                                "\n" +
                                "stop in <class id>.<method>[(argument_type,...)] [<expr>] -- set a breakpoint in a method\n"+
                                "stop at <class id>:<line> [<expr>]                        -- set a breakpoint at a line\n" +
                                "clear <class id>.<method>[(argument_type,...)] [<expr>]   -- clear a breakpoint in a method\n"+
                                "clear <class id>:<line> [<expr>]                          -- clear a breakpoint at a line\n" +
                                "                             The optional parameter <expr> makes a breakpoint conditional.\n"+
                                "                             The execution will stop only if evaluated to true.\n"+
                                "\n" +
                                "catch [uncaught|caught|all] <class id>|<class pattern>  -- break when specified exception occurs\n" +
                                "ignore [uncaught|caught|all] <class id>|<class pattern> -- cancel 'catch' for the specified exception\n" +
                                "watch [access|all] <class id>.<field name>              -- watch access/modifications to a field\n" +
                                "unwatch [access|all] <class id>.<field name>            -- discontinue watching access/modifications to a field\n" +
                                "\n" +
                                "print <expr>              -- print value of expression\n" +
                                "dump <expr>               -- print all object information\n" +
                                "set <lvalue> = <expr>     -- assign new value to field/variable/array element\n" +
                                "\n" +
                                "class <class id>          -- show details of named class\n" +
                                "methods <class id>        -- list a class's methods\n" +
                                "fields <class id>         -- list a class's fields\n" +
                                "\n" +
                                "<class id>: a full class name with package qualifiers\n" +
                                "<class pattern>: a class name with a leading or trailing wildcard ('*')\n" + 
                                "<thread id>: thread number as reported in the 'threads' command\n" + 
                                "<expr>: a Java(tm) Programming Language expression.\n" +
                                "");
    }

    // Table of commands.  Must be in alphabetical order (searched with a binary search)
    private static final String [][] commandList = {
        // cmd                           vm disconn    read-only
        {"attach",                          "y",            "y"     },
        {"catch",                           "y",            "n"     },
        {"checkpoints",                     "y",            "n"     },
        {"class",                           "n",            "y"     },
        {"classes",                         "n",            "y"     },
        {"clear",                           "y",            "n"     },
        {"clearall",                        "y",            "n"     },
        {"cont",                            "n",            "n"     },
        {"dbsources",                       "y",            "y"     },
        {"down",                            "n",            "y"     },
        {"dump",                            "n",            "y"     },
        {"exit",                            "y",            "y"     },
        {"fields",                          "n",            "y"     },
        {"help",                            "y",            "y"     },
        {"ignore",                          "y",            "n"     },
        {"ignoreall",                       "y",            "n"     },
        {"methods",                         "n",            "y"     },
        {"next",                            "n",            "n"     },
        {"print",                           "n",            "y"     },
        {"resume",                          "n",            "n"     },
        {"set",                             "n",            "n"     },
        {"source",                          "y",            "y"     },
        {"sourceclass",                     "n",            "y"     },
        {"sourcepath",                      "y",            "y"     },
        {"step",                            "n",            "n"     },
        {"stepi",                           "n",            "n"     },
        {"stop",                            "y",            "n"     },
        {"suspend",                         "n",            "n"     },
        {"thread",                          "n",            "y"     },
        {"unwatch",                         "y",            "n"     },
        {"unwatchall",                      "y",            "n"     },
        {"up",                              "n",            "y"     },
        {"wait",                            "n",            "y"     },
        {"watch",                           "y",            "n"     },
        {"webservicedebug",                   "y",            "n"     }
    };

    /**
     * The single debugger session shared by every static entry point. debugcommand creates it on
     * demand and commandExit(false) drops it. notifyEvent and clearNotifyEvent reach the event
     * counter through it, and notifyEvent does nothing while it is null.
     */
    private static TTY mytty;

    /**
     * Binary search on commandList by exact, case-sensitive name; executeCommand lowercases the
     * word first. Returns the row index, or -(insertion point + 1) when the name is absent, so
     * every miss is negative. Example: "cot" sorts between "cont" (row 7) and "dbsources" (row 8),
     * giving -(8 + 1) = -9.
     */
    private int isCommand(String key) {
        int low  = 0;
        int high = commandList.length - 1;
        long i = 0;

        while (low <= high) {
            // Halving by shift is safe here because the table has only a few dozen rows, so the
            // sum cannot overflow.
            int mid = (low + high) >> 1;
            String midVal = commandList[mid][0];

            int compare = midVal.compareTo(key);
            if (compare < 0) {
                low = mid + 1;

            } else if (compare > 0) {
                high = mid - 1;

            } else {
                return mid; // key found
            }
        }
        return -(low + 1);  // key not found.
    }

    /**
     * Column 1 marks commands allowed while a connection object exists but is closed. Out-of-range
     * indices, including the negative miss codes from isCommand, count as not allowed.
     */
    private boolean isDisconnectCmd(int ii) {
        if (ii >= 0 && ii < commandList.length) {
            return (commandList[ii][1].equals("y"));
        } else {
            return false;
        }
    }

    /**
     * Column 2 marks commands allowed on a VM whose canBeModified() is false. It uses the same
     * range guard as isDisconnectCmd.
     */
    private boolean isReadOnlyCmd(int ii) {
        if (ii >= 0 && ii < commandList.length) {
            return (commandList[ii][2].equals("y"));
        } else {
            return false;
        }
    }

    /**
     * Runs one tokenized command line, with dispatch chosen by connection state. With no Env
     * connection, only attach, help, stoppoint edits, source listings, exit, checkpoints and
     * webservicedebug run, so stoppoints can be set before attaching. With a closed connection,
     * only rows marked in column 1 pass. On a read-only VM, only rows marked in column 2 pass.
     * Every command that changes stoppoints is followed by writeStoppointsFile, so the per-user
     * file follows the live set.
     */
    void executeCommand(StringTokenizer t) {
	// Expects at least one token, which callers check with hasMoreTokens. Lowercasing makes
	// command names case-insensitive for the binary search.
	String cmd = t.nextToken().toLowerCase();
	// waitEvent reads lastCmd later and evaluates a breakpoint condition only when the last
	// command was cont.
	lastCmd = cmd;
	// A new evaluator is created for each command and discarded afterwards.
	Commands evaluator = new Commands();

        // A leading number repeats the rest of the line, so "3 step" runs step three times through
        // recursion. A number with nothing after it falls through to the table lookup and is
        // reported as unrecognized.
        if (Character.isDigit(cmd.charAt(0)) && t.hasMoreTokens()) {
            try {
                int repeat = Integer.parseInt(cmd);
                // An empty delimiter set makes nextToken return the whole rest of the line as one
                // token, so the repeated command keeps all its arguments.
                String subcom = t.nextToken("");
                while (repeat-- > 0) {
                    executeCommand(new StringTokenizer(subcom));
                }
                return;
            } catch (NumberFormatException exc) {
                MessageOutput.println("Unrecognized command.  Try help...", cmd);
                return;
            }
        }

        // Unknown words are rejected here, before any connection check, so they give the same
        // message whatever the connection state.
        int commandNumber = isCommand(cmd);
        if (commandNumber < 0) {
            MessageOutput.println("Unrecognized command.  Try help...", cmd);
	} else if (Env.connection() == null) {
	    // Branch used before any attach. Commands that need a live VM fall through to the final
	    // else and get the "no open connection" message.
	    try {
		if (cmd.equals("attach")) {
                    commandAttach(t);
		} else if (cmd.equals("help")) {
		    help();
                } else if (cmd.equals("stop")) {
                    evaluator.commandStop(t);
                    // Stoppoints set before attaching are saved right away, so they survive a new
                    // session even if no attach follows.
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
                // connection closed
                MessageOutput.printDirectln("Command not available (no open connection).");
            } catch (Exception e) {
                printInternalException(e);
            }
	} else if (!Env.connection().isOpen() && !isDisconnectCmd(commandNumber)) {
            // A connection object exists but is closed; only commands marked "y" in the
            // disconnected column get past this check.
            MessageOutput.printDirectln("No open connection. Try attach command.");
	} else if (Env.connection().isOpen() && !Env.vm().canBeModified() && !isReadOnlyCmd(commandNumber)) {
            // Rejected before dispatch. The VMCannotBeModifiedException handler below catches
            // cases that the table does not predict.
            MessageOutput.println("Command is not supported on a read-only VM connection", cmd);
        } else {
	    try {
		// Full dispatcher, used for an open connection or for a closed one when the command is
		// allowed while disconnected.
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
                    // wait does not resume the VM. It discards earlier counted events and blocks
                    // until a new one arrives.
                    clearNotifyEvent();
                    waitEvent();
		} else if (cmd.equals("cont")) {
                    // The counter is cleared before resuming, so an event that arrives between
                    // commandCont and waitEvent is still counted. Clearing after the resume could
                    // erase that event and leave the wait to run until its timeout.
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
                    // Same order as cont: clear, then step, then wait for the step or breakpoint
                    // event that ends it.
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
            }catch (VMDisconnectedException de) {
                // connection closed
                MessageOutput.printDirectln("Connection closed during execution of command " + cmd);
            } catch (Exception e) {
                printInternalException(e);
            }
        }
    }
    
    public TTY() throws Exception {}

    /**
     * Builds SocketAttach connector arguments from "host:port" or from a bare port. Example:
     * "localhost:8000" becomes "hostname=localhost,port=8000", and "8000" becomes "port=8000".
     * Only the first colon splits the string, so everything after it becomes the port text.
     */
    public static String addressToSocketArgs(String address) {
        int index = address.indexOf(':');
        if (index != -1) {
            String hostString = address.substring(0, index);
            String portString = address.substring(index + 1);
            return "hostname=" + hostString + ",port=" + portString;
        } else {
            return "port=" + address;
        }
    }

    /**
     * Number of signalled events that waitEvent has not yet consumed. It is guarded by
     * notifyObject, reset by clearNotifyEvent before each resume, and decremented by exactly one
     * per successful wait.
     */
    private int notified = 0; 
    private String lastCmd = null;
    /**
     * Condition text of the most recent breakpoint request. waitEvent takes and clears it together
     * with the event it consumes.
     */
    private String breakCondition = null;
    /**
     * Full text of the last screen returned by debugcommand. commandSelection resolves click
     * coordinates against it, so rows are the 1-based lines of this exact string.
     */
    private String lastOut = "";
    /**
     * Port of the current debuggee. It is set only after an attach succeeds and is -1 until then;
     * debugcommand shows it in the header line.
     */
    private int debuggeePort = -1;
    /**
     * Remembered print expressions. Each entry is a StringBuffer whose first character is '1'
     * (enabled) or '0' (disabled), followed by the expression text. Enabled entries are
     * re-evaluated on every screen.
     */
    private ArrayList exprList = new ArrayList();

    public int getPort() { return debuggeePort; } 

    /**
     * Resets the counter and the pending condition under the same lock notifyEvent uses, so no
     * increment can land halfway through the reset.
     */
    private void clearNotifyEvent() {
        synchronized(notifyObject) {
            mytty.notified = 0;
            mytty.breakCondition = null;
        }
    }

    /**
     * Blocks until notifyEvent has signalled at least once or the wait time has passed. After
     * waking it consumes exactly one event. If that event carried a breakpoint condition during
     * cont and the condition is false, it resumes the VM and waits again, so breakpoints with a
     * false condition pass without a stop on screen. On timeout it prints hints and returns
     * without consuming anything.
     */
    private void waitEvent() {
        long waitTime = 600000; // 10 minutes, default wait time
        try {
           // The override comes from a system property and must be a whole number of milliseconds.
           // Parse errors are swallowed by the catch below, which keeps the ten-minute default.
           String p = System.getProperties().getProperty("sap.md.waittime", "");
           if (p != null && !p.equals("")) {
               long num = Long.parseLong(p);
               if (num >= 1000) {waitTime = num;} // at least 1 sec. wait time
           }
        } catch (Throwable e) {}
        // Each pass starts a new full timeout, so a run of false conditional breakpoints can make
        // the total wait longer than one timeout.
        while (true) {
          long startTime = System.currentTimeMillis();
          long endTime = startTime + waitTime;
          synchronized(notifyObject) {
          if (notified < 0) {notified = 0;} // should never happen
          // The loop exits only when the counter is positive or the deadline has passed, which
          // guards against spurious wakeups.
          while(notified == 0 && System.currentTimeMillis() < endTime) {
            // Recomputed on each pass because wait can return early. A zero or negative remainder
            // skips wait, since wait(0) would block with no time limit.
            long waittime = endTime - System.currentTimeMillis(); 
            if (waittime > 0) {
            	    try {
            		notifyObject.wait(waittime);
        	    } catch (InterruptedException e) {}
            }
          }
          }
 
          // Unless stopping at attach, wait until the first thread has started
          // (or the connection is gone or the wait time is exceeded)
          while (!stopAtAttach && !firstThreadStarted 
                    && handler != null && System.currentTimeMillis() < endTime) {
              // Polls every 100 ms instead of waiting on notifyObject, because threadStartEvent
              // sets the flag without notifying.
              try {
                  Thread.yield();
                  Thread.currentThread().sleep(100);
                  Thread.yield();
              } catch (Throwable e) {}
          }
          
          // The counter is still zero here only after a timeout. The lock is no longer held, so an
          // event that arrives now stays counted for the next wait or cont.
          if (notified <= 0) {
             Date d = new Date(startTime);
             MessageOutput.printDirectln("Max wait time exceeded, last command did not finish since " + d.toString() + ".");
             MessageOutput.printDirectln("You can use the 'wait' command to wait for command completion");
             MessageOutput.printDirectln("or 'suspend'/'resume' to examine the internal state of the vm.");
             break; // break out of wait loop
          } else {
             // Consumes exactly one event. Further pending events are left for the next wait.
             // The condition is consumed with its event, so a condition reported by an earlier
             // breakpoint is not evaluated again.
             String cond;
             // The decrement and the hand-off of the condition happen together under the lock, so
             // a breakpoint arriving at the same time cannot replace the condition between them.
             synchronized(notifyObject) {
                 notified--;
                 cond = breakCondition;
                 breakCondition = null;
             }
             // Conditions are evaluated only after cont, so a step or next that lands on a
             // conditional breakpoint stops there whatever the condition says.
             if (cond != null && !cond.equals("") && lastCmd != null && lastCmd.equals("cont")) {
                 try {
                    boolean stop = true;
                    // Waits up to one second for a current thread, because evaluation needs one.
                    // If none appears, stop stays true and the VM remains suspended.
                    if(isCurrentThreadValid(1000)) {
                        Commands evaluator = new Commands(); 
                        stop = evaluator.isExpressionTrue(cond);
                    } else {
                        CVM.consolePrintf("CVM: TTY: conditional breakpoint failed (no current thread)");
                    }
                    // On false, the VM is resumed and the loop waits again without touching the
                    // counter, so any other event already counted ends the next pass at once.
                    if (!stop) {
                       Commands evaluator = new Commands();
                       evaluator.commandCont();
                       continue; // condition is false: resume and wait again
                    }
                } catch (Exception ce) { logException(ce); } 
                
             }
             break; // break out of wait loop (wait successful)
          }
        } // while(true)

        // The connection was closed while waiting: shut it down
        if (handler == null && Env.connection() != null) {
             try {
                Env.shutdown();
                Thread.yield();
            } catch (Throwable e) {}
        }
    }

    /**
     * Static lock and monitor for the event counter, shared by the event callbacks and by
     * waitEvent.
     */
    static private Object notifyObject = new Object();
    /**
     * Called from the event callbacks and ignored while no session exists. It increments rather
     * than sets, so two events that arrive before the waiter wakes are consumed by two separate
     * waitEvent calls; attach relies on this when it waits twice.
     */
    static public void notifyEvent() {
        if (mytty != null) {
            synchronized(notifyObject) {
                mytty.notified++;
                notifyObject.notifyAll();
            }
        }
    }

    /**
     * Attaches to a debuggee on localhost by port. Without an argument it scans every VM from
     * VmFactory and takes the port only when exactly one VM has debug state 4 and a positive port.
     * With zero or several candidates, or an argument that does not parse, the port stays -1 and
     * the usage line is printed.
     */
    private void commandAttach(StringTokenizer t) {
        try {
            // This local shadows the field; the field is updated only after the attach has
            // succeeded.
            int debuggeePort = -1;
            if (!t.hasMoreTokens()) {
                //
                // Try to figure out the debuggee port automatically if none specified
                //
                int num = 0; int lastport = 0;
                try {
                    Vm[] vms = VmFactory.getAllVms();
                    for (int i = 0; i < vms.length; i++) {
                        try {
                            VmDebugInfo vdi = vms[i].getDebugInfo();
                            int state = vdi.getDebugState();
                            if (state == 4) {
                                int port = vdi.getDebugPort();
                                if (port > 0) {
                                    num++;
                                    lastport = port;
                                }
                            }
                        } catch (Throwable ee) {}
                    }
                } catch (Throwable e) {}
                if (num == 1) {debuggeePort = lastport;}                
            }else{
               try {debuggeePort = Integer.parseInt(t.nextToken());} catch (NumberFormatException e) {}
            }
        
            if (debuggeePort > 0) {
                // The host is always localhost; for example, port 8000 gives
                // "hostname=localhost,port=8000".
                String suboptions = addressToSocketArgs("localhost:" + debuggeePort);
                
                String connectSpec = "com.sun.jdi.SocketAttach:" + suboptions;

                // For a numeric port the built string ends in a digit, so the comma is always
                // added before the spec goes to Env.init.
                if (!connectSpec.endsWith(",")) {
                    connectSpec += ",";
                }

                try {
                    // Any existing connection is shut down first, so at most one debuggee is
                    // attached. handler is cleared so that the old connection is treated as gone.
                    if (Env.connection() != null) {
                        // shut down the other active debugging connection
                        handler = null;
                        Env.shutdown();
                        Thread.yield();
                    }
                } catch (Throwable e) {}
                
                Env.init(connectSpec, false, 0);
                // Success is judged by whether both a connection and a VM exist after init;
                // otherwise nothing is changed and the screen shows the connection list.
                if (Env.connection() != null && Env.vm() != null) {
                    // The counter is reset before the event handler exists, so the VM start
                    // event is not missed.
                    clearNotifyEvent();
                    handler = new EventHandler(this, stopAtAttach);              
                    // With stopAtAttach, one event (the VM start) ends the attach. Otherwise
                    // attach waits twice, and each of those waits also polls until the first
                    // thread starts.
                    if (stopAtAttach) {
                        waitEvent();   
                    }
                    else {
                        waitEvent();
                        waitEvent();
                    }      
                    // Messages printed by the attach events are discarded, so the next screen does
                    // not show them as command output.
                    MessageOutput.clearOutBuffer(); 
                    this.debuggeePort = debuggeePort;
                }
            } else{
                MessageOutput.printDirectln("No open connection. Usage: attach <port>");
            }
        } catch (VMNotConnectedException vmnse) {
            MessageOutput.printDirectln("No open connection. Try attach command.");
        } catch (Exception e) {
            MessageOutput.printException("Internal exception:", e);
        }
    }

/**
 * Recursively collects the .java files under f and stores each path with its first strip
 * characters removed. commandSource passes the root length plus one, so "/src/a/B.java" under root
 * "/src" is stored as "a/B.java". Its caller catches Throwable around each root, so an exception
 * while walking one root stops only that root's listing.
 */
public static void traverse(File f, int strip, java.util.List fileList) {
      String name = f.getPath();
      if (f.isFile() && name.endsWith(".java")) {
         fileList.add(name.substring(strip));
      }else{
         if (f.isDirectory()) {
            String[] files = f.list();
            for (int i = 0; i < files.length; i++) {
                traverse(new File(f, files[i]), strip, fileList);
            }
         }
      }
   } 

    /**
     * With an argument, prints the file that Env.sourceLine returns for that path under a "File
     * content:" header. debugcommand keeps output with that header unindented, and
     * commandSelection turns clicks under it into stop-at commands. Without an argument, it lists
     * the sorted relative paths of the .java files under every existing source directory, under a
     * header that commandSelection maps to source commands.
     */
    private void commandSource(StringTokenizer t) {
        if (t.hasMoreTokens()) {
            String filePath = t.nextToken();
            if (filePath == null) {return;} // No opening of file with no name
            filePath = filePath.trim();
            if (filePath.equals("")) {return;} // No opening of file with no name
            try {
                String content = Env.sourceLine(filePath, -1);
                MessageOutput.printDirectln("File content: " + filePath);
                MessageOutput.printDirectln(content);
            } catch (FileNotFoundException exc) {
                MessageOutput.printDirectln("source file not found for " + filePath);
            } catch (IOException exc) {
                MessageOutput.println("I/O exception occurred:", exc.toString());
            }
        } else {
            String[] dirs = Env.getSourceDirs();
            if (dirs == null || dirs.length == 0) {
                MessageOutput.printDirectln("No source path set.");
            }else{
                java.util.List fileList = new ArrayList();
                for (int i = 0; i < dirs.length; i++) {
                    try {
                        File path = new File(dirs[i]);
                        if (path.exists()) traverse(path, path.getPath().length() + 1, fileList);
                    } catch (Throwable e) {}
                }
                Object[] x = fileList.toArray();
                // Sorting uses the natural String order, so paths are listed in case-sensitive
                // alphabetical order.
                Arrays.sort(x);
                // When no file is found nothing is printed, not even the header line.
                if (x.length > 0) {            
                    MessageOutput.printDirectln("List of Java source files located in the file system:");
                    for (int i = 0; i < x.length; i++) {
                        MessageOutput.printDirectln("        " + x[i]);
                    }
                }
            } 
        }
    }
 
   
    /**
     * Shows the source of a loaded class by joining a package path built from the class name with
     * the class's source file name. Example: class "a.b.C" with source name "C.java" gives
     * "a/b/C.java" where the separator is '/'. When the class has no source name or the file is
     * missing, it lists every method instead, one "stop in"-ready row each, under a "List of
     * methods" header.
     */
    private void commandSourceClass(StringTokenizer t) {
        if (t.hasMoreTokens()) {
            String classId = t.nextToken();
            if (classId == null) {return;} // No opening of file with no name
            classId = classId.trim();
            if (classId.equals("")) {return;} // No opening of file with no name
           
            try {
                ReferenceType type = Env.getReferenceTypeFromToken(classId);
                if (type != null) {
                    String filename = type.sourceName();
                    String refName = type.name();

                    // Only the package part comes from the class name, so a nested class "a.b.C$D"
                    // still resolves to "a/b/C.java" through its source name.
                    int iDot = refName.lastIndexOf('.');
                    String pkgName = (iDot >= 0)
                        ? refName.substring(0, iDot + 1) // Keep the '.'
                        : "";
                    String full = pkgName.replace('.', File.separatorChar) + filename;
                    String content = Env.sourceLine(full, -1);
                    MessageOutput.printDirectln("File content: " + full);
                    MessageOutput.printDirectln(content);
                }else{
                    MessageOutput.println("is not a valid id or class name", classId);
                }
            } catch (AbsentInformationException e) {
                ReferenceType cls = Env.getReferenceTypeFromToken(classId);
                if (cls != null){ 
                    // Each row is eight spaces, the declaring type, a dot and the typed signature.
                    // The indentation is what lets commandSelection treat the row as selectable.
                    Commands c = new Commands();
                    java.util.List methods = cls.allMethods();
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
                if (cls != null){ 
                    Commands c = new Commands();
                    java.util.List methods = cls.allMethods();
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
        } else {
            MessageOutput.printDirectln("usage: sourceclass <classid>");
        }
    }

    /**
     * Lists the .java resources held in the database view, one row per resource with its module
     * name and timestamp. Getting the component map is tried up to ten times and stops at the
     * first success. If every try fails, only a trace is written and the "no source files found"
     * line follows.
     */
    private void commandDbsources() {
    	int count = 0;
    	MessageOutput.printDirectln("List of Java source files located in the database:");
        try {
            DBView msDbView = DBFactory.getDBView(null);
            DBView.Layer layer = msDbView.getLayer();
            java.util.Iterator it = null;
            for (int i = 0; i < 10 && it == null; i++){
              try{
                it = layer.getComponents().values().iterator();
              }catch(Exception e1){
                it = null;
              }
            }
            if (it == null) {
                debugTrace("Java Mini Debugger: commandDbsources failed in layer.getComponents()");
            }
            while ( it != null && it.hasNext()) {
                try {
                   DBView.Component comp = (DBView.Component)it.next();
                   for (Iterator crit = comp.getResources().values().iterator(); crit.hasNext();) {
                       DBView.Resource resource = (DBView.Resource)crit.next();
                       String resname = resource.getName();
                       // Resources without a name or with a name not ending in ".java" are skipped
                       // and not counted.
                       if (resname == null || !resname.endsWith(".java")) continue;
                       DBView.Module module = resource.getModule();
                       // The module timestamp is passed to Date, which reads it as milliseconds
                       // since the epoch.
                       MessageOutput.printDirectln("        " + resname + " in " + module.getName() + " " + "(" + new Date(module.getTimeStamp()) + ") ");
                       count++;
                   }
                }catch(DBException dbe){ 
                    logException(dbe);
                }
            }
        } catch (Exception e) {
            printInternalException(e);
        }
        if(count == 0) {MessageOutput.printDirectln("        no source files found");}
    }
    

    /**
     * Closes any debugging connection. With false it also drops the static session, so the next
     * debugcommand("") builds a new one; with true the session stays, so that the answer to the
     * exit command can still be built, and the server VM runs on.
     */
    private void commandExit(boolean terminateDebugger) {
        try {
            if (Env.connection() != null) {
                handler = null;
                Env.shutdown();
                Thread.yield();
            }
	    } catch (VMNotConnectedException nce) {
	        // ignore if already disconnected
        } catch (VMDisconnectedException de) {
            // ignore if already disconnected
        } catch (Exception e) {
            logException(e);
        }
        // Cleared again even when shutdown threw, so later checks see no active handler.
        handler = null;        
        if (!terminateDebugger) {
            mytty = null;
        }
    }


    /**
     * Padding used to right-align checkpoint numbers; index 5 holds six spaces.
     */
    private static final String[] spaces = { " ", "  ", "   ", "    ", "     ", "      "}; // Strings with 1-6 spaces

    // Command line shown in row 2 of the output
    private static final String commandline = 
          "        attach  step  stepup  next  cont  help  checkpoints  source  dbsources  classes ";


    /**
     * Works on the per-user file named username plus ".jchk" in the working directory. With any
     * argument, it runs every non-blank line that does not start with '#' through the full
     * dispatcher; a failing line is traced and the next one runs. Without an argument, it prints
     * the file as a numbered list under "Checkpoint list:", topped by an "activate all" row, and
     * commandSelection maps clicks on that list back to commands.
     */
    private void commandCheckpoints(StringTokenizer t) {
        MessageOutput.clearOutBuffer();
        if (t.hasMoreTokens()) {
            MessageOutput.printDirectln("executing checkpoint list ...\n");
            try {
                File f = new File(username + ".jchk");
                if (f.canRead()) {
                    BufferedReader in = new BufferedReader(new FileReader(f));
                    String str = null;
                    while ((str = in.readLine()) != null) {
                        if (str.trim().length() == 0) continue;
                        if (str.startsWith("#")) continue;
                        try {
                          StringTokenizer cmd = new StringTokenizer(str);
                          // Each line goes through executeCommand, so it is subject to the same
                          // connection checks as a typed command.
                          mytty.executeCommand(cmd); 
                        } catch(Exception ce) {
                           logException(ce);
                        }
                    }
                    in.close();   
                } else {
                     MessageOutput.printDirectln("Checkpoint list could not be read.");
                };
            } catch (Exception e) {
                MessageOutput.clearOutBuffer();
                MessageOutput.printDirectln("Checkpoint list could not be read (exception occurred).");
                logException(e);
            }    
        } else {        
            try {
                File f = new File(username + ".jchk");
                if (f.canRead()) {
                    MessageOutput.printDirectln("Checkpoint list:");
                    BufferedReader in = new BufferedReader(new FileReader(f));
                    String str = null;
                    boolean header = false;
                    int j = 0;
                    int i = 0;
                    // Unlike execution, listing shows blank and '#' lines too, so the numbers
                    // count raw file lines.
                    while ((str = in.readLine()) != null) {
                        if (!header) {
                           MessageOutput.printDirectln("        activate all");
                           header = true;
                        }
                        // Right-aligns the number in seven columns: j starts at 5 (six spaces) and
                        // drops by one for each extra digit. Example: for the tenth line i is 9 on
                        // entry, so j becomes 4, giving five spaces plus "10", the same width as "
                        // 1".
                        j = spaces.length - 1;
                        if (i >= 9)    j--;
                        if (i >= 99)   j--;
                        if (i >= 999)  j--;
                        if (i >= 9999) j--;
                        if (i >= 99999) j--;
                        if (j < 0) j = 0;
                        i++;
                        MessageOutput.printDirectln(spaces[j]+ i + " " + str);                        
                    }
                    in.close();   
                } else if (!f.exists()) {
                     MessageOutput.printDirectln("Checkpoint list does not exist.");
                } else {
                     MessageOutput.printDirectln("Checkpoint list could not be read.");
                };
            } catch (Exception e) {
                MessageOutput.clearOutBuffer();
                MessageOutput.printDirectln("Checkpoint list could not be read (exception occurred).");
                logException(e);
            }     
        }
    }

   

    /**
     * Returns the space-delimited word under a 1-based column. It returns "" when the column does
     * not parse, is out of range or falls on a space. Example: in the command bar "        attach
     * step ...", columns 9 to 14 give "attach". The final bounds check also gives "" for
     * one-character words and for a word touching the last character, which is why the bar and the
     * toggle rows end with a space.
     */
    private static String getCommandAt(String line, String column) {
        int col  = -1; // no 0
        int len = line.length();
        try {col = Integer.parseInt(column);} catch (Throwable e) {}
        if (--col >= 0 && col < len) {               
             if (line.charAt(col) == ' ') {return "";}
             for (; col > 0 && line.charAt(col-1) != ' '; col--) { }
             int start = col;
             for (; col < len-1 && line.charAt(col+1) != ' '; col++) { }
             int end = col;
             if ( start >= 0 && start < len && start < end && end > 0 && end < len-1 ) {
                 return line.substring(start, end+1);
             }
        }
        return "";
    }


    /**
     * Size of the source excerpt; clicks on the toggle row change it in steps of 5, with a floor
     * of 10 and no ceiling.
     */
    private int showNumSourceLines = 20;

    // Toggle line for the number of displayed source lines
    private static final String sourceLines = "        more lines   fewer lines ";

    /**
     * Number of stack frames shown; clicks on the toggle row change it in steps of 3, with a floor
     * of 1.
     */
    private int showNumStackLines = 5;
    
    // Toggle line for the number of displayed stack frames
    private static final String stackLines = "        more frames  fewer frames ";

    
    /**
     * Turns "command <row> <col>", 1-based coordinates into lastOut, into a command line to run,
     * or "" for none. Row 2 is the command bar. Any other row is read by its own prefix or by the
     * nearest unindented line above it, which acts as the section header. Some clicks only change
     * display state, such as the toggles or expression enable and disable, and return "". The
     * result may hold several commands separated by newlines, which debugcommand runs in order.
     */
    private String commandSelection(String command) {
        if (command==null) return "";
        
        String row = null;
        String col = null;
        int nrow = -1;
        int ncol = -1;
        StringTokenizer t = new StringTokenizer(command);
        // Skips the word "command" itself.
        if (t.hasMoreTokens()) {t.nextToken();}
        if (t.hasMoreTokens()) {row = t.nextToken();}
        if (t.hasMoreTokens()) {col = t.nextToken();}
        
        if (row == null || col == null) {
            MessageOutput.printDirectln("Usage: command row col");
            return "";            
        }
        
        try {nrow = Integer.parseInt(row);} catch (Throwable e) {return "";}
        if (nrow < 1)           { return "";}
        try {ncol = Integer.parseInt(col);} catch (Throwable e) {return "";}
        if (ncol < 1)           {return "";} // ncol-- => 0 is Ok.
        
        // Row 2 is the command bar because debugcommand always writes the header line first and
        // the bar second.
        if (nrow == 2) { 
        	  String cmd = getCommandAt(commandline, col); 
        	  // The bar shows "stepup" as one word so that getCommandAt can select it; it is
        	  // expanded here to the two-word form step expects.
        	  if (cmd.equals("stepup")) {cmd = "step up";}
        	  return cmd;
        } 
            
        String[] lines = lastOut.split("\n");
        
        // Rows past the last line give nothing. split drops trailing empty strings, so clicks on
        // the final blank lines also land here.
        if (nrow > lines.length) {
        	  return "";
        }
        
        String line = lines[nrow-1];

        // Handle Command output for: "dump"
        if (line.startsWith("Command output for: dump ")) {
        	// "Command output for: dump " is 25 characters long. A click past it takes the dumped
        	// expression up to the first '.' found from the click column onward. Example: on
        	// "Command output for: dump a.b.c", clicking the b (column 28) finds the dot at index
        	// 28 and gives "dump a.b".
        	if (ncol > 24) {
            int pos = line.indexOf(".", ncol);
            if (pos > 0) return "dump " + line.substring(25, pos);
            }
            // Otherwise the 20-character "Command output for: " prefix is cut off, leaving the
            // original command to run again.
            return line.substring(20);
        }
        
        // A row starting with a digit is a source line when the source toggle row appears above
        // it; the Java identifier under the click becomes a dump command.
        if (line.length() > 0 && Character.isDigit(line.charAt(0))) {
            // Searches upward for the toggle row. If none is found, the row falls to the
            // indentation check below and gives "".
            for (int i = nrow-2; i >= 0; i--) {
                if (lines[i].equals(sourceLines)) {
                    // ncol - 1 turns the column into a 0-based index; clicks past the end of the
                    // line give no identifier.
                    String ident = (ncol <= line.length()) ? getJavaIdentifier(line, ncol - 1) : null;
                    if (ident != null) {
                        return "dump " + ident;
                    }
                    return "";
                }
            }
        }
        // Every other selectable row is indented; unindented rows are headers and give nothing.
        if (!line.startsWith(" ")) { return ""; }

        // Handle (more|fewer) lines display toggle (bump the number of displayed source lines)
        if ( line.equals(sourceLines)) {
            // Clicks are matched against the toggle text. Inside the ten characters starting at
            // "more lines" they add 5 lines; inside the span starting at "fewer lines" they remove
            // 5, never going below 10. Clicks elsewhere on the row change nothing, and the row
            // always returns "" so that only a refresh follows.
            int pos1 = sourceLines.indexOf("more lines");
            int pos2 = sourceLines.indexOf("fewer lines");
            
            if (pos1 > 0 && pos2 > 0 && ncol >= 1) {
                ncol--;
                if (pos1 <= ncol && ncol < pos1+10) { 
                    showNumSourceLines += 5;
                } else if (pos2 <= ncol && ncol < pos2+10) {
                    showNumSourceLines -= 5; 
                    if ( showNumSourceLines < 10) showNumSourceLines = 10;
                }
            }else{
                return "";
            }
            return "";
        }

        // Handle (more|fewer) frames display toggle (bump the number of displayed stack lines)
        if ( line.equals(stackLines)) {
            // Same scheme for frames: "more frames" adds 3, and "fewer frames" removes 3 down to a
            // floor of 1.
            int pos1 = stackLines.indexOf("more frames");
            int pos2 = stackLines.indexOf("fewer frames");
            
            if (pos1 > 0 && pos2 > 0 && ncol >= 1) {
                ncol--;
                if (pos1 <= ncol && ncol < pos1+11) { 
                    showNumStackLines += 3;
                } else if (pos2 <= ncol && ncol < pos2+12) {
                    showNumStackLines -= 3;
                    if ( showNumStackLines < 1) showNumStackLines = 1;
                }
            }else{
                return "";
            }
            return "";
        }


        String header = null;

        // The nearest unindented line above the click is the section header that decides how the
        // row is read.
        for (int i = nrow-2; i >= 0; i--) {
            if (!lines[i].startsWith(" ")) {
                header = lines[i];
                break;
            }
        }
        
        if (header == null) {return "";}
        
        // Handle Thread Groups
        if (header.startsWith("Thread Group")) {
            // Takes the "0x..." token as the thread id. It must start at column 8 or later, be at
            // least three characters long and be followed by a space.
            int pos = line.indexOf("0x");
            if (pos < 8) { return "";}
            int end = line.indexOf(" ", pos);
            if (end < pos+3) {return "";}
            return "thread " + line.substring(pos, end);
        }
        
        // Handle other connections
        if (header.startsWith("Available connections:")) {
            // Rows here are the "attach <port>" lines from listOpenConnections, so the trimmed row
            // is already the command.
            return line.trim();
        }

        // Handle loaded class list
        if (header.startsWith("List of classes:")) {
            // Rows in the class list are class names, and sourceclass shows their source.
            return "sourceclass " + line.trim();
        }

        // Handle Java source files located in the file system
        if (header.startsWith("List of Java source files")) {
            try {
                StringTokenizer st = new StringTokenizer(line);
                // Takes the first token, the relative path, and drops any text after it.
                return "source " + st.nextToken();
            } catch (Throwable e) {
                return "";
            }
        }

        // Handle breakpoints
        if (header.startsWith("Breakpoints:")) {
            if (line.indexOf("clear all breakpoints") >= 0) {
                return "clearall";
            }
            // The trimmed breakpoint row is passed to clear unchanged.
            return "clear " + line.trim();
        }

        // Handle catch exceptions
        if (header.startsWith("Exceptions:")) {
            if (line.indexOf("clear all exceptions") >= 0) {
                return "ignoreall";
            }
            return "ignore " + line.trim();
        }

        // Handle watch expressions
        if (header.startsWith("Watchpoints:")) {
            if (line.indexOf("clear all watchpoints") >= 0) {
                return "unwatchall";
            }
            // The text after the first " of " is the watch target. Access watches need the
            // "access" keyword for unwatch and modification watches do not; for example, a row
            // ending "accesses of a.B.f" gives "unwatch access a.B.f".
            int pos1 = line.indexOf(" of ");
            if (pos1 > 0) {
               String ty = "access ";
               if (line.indexOf("modification of") >= 0) {ty = "";}
               return "unwatch " + ty + line.substring(pos1+4);
            }
            return "";
        }

        // Handle thread stack list
        if (header.startsWith("Current stack of")) {
            try {
               // Reads the frame number between the first '[' and ']' and compares it with the
               // current frame index plus one. Example: current index 0 (cfi 1) and a click on [3]
               // gives "up 2", a number below cfi gives down, and the current frame itself gives
               // "".
               int pos1 = line.indexOf("[");
               int pos2 = line.indexOf("]");
               int num = Integer.parseInt(line.substring(pos1+1, pos2));
               ThreadInfo threadInfo = ThreadInfo.getCurrentThreadInfo();
               if (threadInfo == null) {return "";}
               // Adds one to put the 0-based index on the scale of the bracketed numbers used in
               // the comparisons.
               int cfi = threadInfo.getCurrentFrameIndex() + 1;
               if (num < cfi) { return "down " + (cfi - num);}
               if (num <= cfi) {return "";}
               return "up " + (num - cfi);                       
            } catch (Throwable e) {
               return "";
            }
        }

        // Handle File content:
       	if (header.startsWith("File content:")) {
            try {             
                // The file name comes from the header and the line number from the row's first
                // token. Example: header "File content: a/b/C.java" with an indented row whose
                // first token is 12 gives "stop at a.b.C:12" and then "source a/b/C.java", which
                // shows the file again.
                String filename = header.substring(header.indexOf(":")+1).trim();
                // A file name without ".java" makes substring throw, and the catch returns "".
                String classId = filename.substring(0, filename.lastIndexOf(".java"));
                classId = classId.replace('/','.');
                classId = classId.replace('\\','.');
                StringTokenizer st = new StringTokenizer(line);
                String lineNumber = st.nextToken();                
                if (lineNumber == null || classId == null || lineNumber.equals("") || classId.equals("")) {return "";}
                return  "stop at " + classId + ":" + lineNumber + "\n" + "source " + filename;                 
            } catch (Throwable e) {
                return "";
            }
        }        
        
        // Handle methods
        if (header.startsWith("List of methods")) {
            // Rows from commandSourceClass are "<type>.<signature>", which is the form stop in
            // takes.
            return "stop in " + line.trim();            
        }

        // Handle Local variables:
        if (header.startsWith("Local variables:") || header.startsWith("Method arguments:")) {
            try {
                StringTokenizer st = new StringTokenizer(line);
                // The first token of a locals or arguments row is used as the variable name to
                // dump.
                String variable = st.nextToken();
                return "dump " + variable;
            } catch (Throwable e) {
                return "";
            }
        }        
               
        if (header.startsWith("Command output for: dump ")) {
           // Inside a dump's output, a row "<name>: instance of ..." becomes a dump of that
           // member, qualified by the expression that follows the 25-character header prefix.
           // Example: header "Command output for: dump obj" and row "  x.y.f: instance of T" give
           // "dump obj.f". Array rows with "] instance of" add the bracketed index instead, so
           // "[2] instance of T" gives "dump obj[2]".
           int pos1 = line.indexOf(": instance of");
           try {
              if (pos1 > 0) {
                  String member = line.substring(0, pos1).trim();
                  int pos2 = member.lastIndexOf(".");
                  if (pos2 > 0) {member = member.substring(pos2+1);}
                  String varname = header.substring(25);
                  return "dump " + varname + "." + member;
              }else{
                  String x = line.trim();
                  pos1 = x.indexOf("] instance of");
                  if (pos1 > 0) {
                      x = x.substring(0, pos1+1);
                      String varname = header.substring(25);
                      return "dump " + varname + x;
                  }
              }             
           } catch (Throwable e) {}
           // Rows that match neither form run the original command again.
           return header.substring(20);
        }

        // Handle Checkpoint list
        if (header.startsWith("Checkpoint list:")) {
            if (line.indexOf("activate all") < 0) {
                // Checkpoint rows carry their number right-aligned in seven columns, so cutting
                // seven characters leaves a space and the stored command. That command runs, and
                // "checkpoints" then shows the list again.
                return line.substring(7) + "\ncheckpoints";
            } else {
                // The "activate all" row runs the whole file; any argument to checkpoints starts
                // execution.
                return "checkpoints activate";
            }
        }

        // Handle Expressions list
        if (header.startsWith("Expressions:")) {
            try {
                // Expression rows change the list in place and return "", so the next screen shows
                // the new state.
                if (line.indexOf("clear all expressions") != -1) {
                    mytty.exprList.clear();
                } else if(line.startsWith("        ")) {
                	StringTokenizer st = new StringTokenizer(line);
                	int index = Integer.parseInt(st.nextToken())-1;
                	if ( index >= 0 && index < mytty.exprList.size()) {
                		int pos1 = line.indexOf(':');
                		// Only clicks left of the first colon, on the label words, act. For
                		// example, on "        2 disable clear : x", clicking "disable" sets entry
                		// 2's flag to '0'. Clicks on the value or on the number match no action.
                		if (pos1 > 8 && ncol < pos1) {
                		   String cmd = getCommandAt(line, col);
                		   if (cmd != null) {
                		      if (cmd.equals("enable")) {
                			       StringBuffer cmdPrint = (StringBuffer) mytty.exprList.get(index);
                			       cmdPrint.setCharAt(0, '1');
                		      }else if (cmd.equals("disable")) {
                			       StringBuffer cmdPrint = (StringBuffer) mytty.exprList.get(index);
                			       cmdPrint.setCharAt(0, '0');
                		      }else if (cmd.equals("clear"))   {
                                 mytty.exprList.remove(index);                			       
                		      }              					
                		   }  
                		}
                	}
                }
            } catch (Throwable e) {} 
            return "";
        }
       
        return "";
    }



    
    /**
     * Prints an "attach <port>" row for each VM with debug state 4 and a positive port, under the
     * header that commandSelection turns into attach commands. Returns the port when exactly one
     * is found and -1 otherwise; debugcommand does not use the return value.
     */
    private int listOpenConnections() {
        MessageOutput.printDirectln("Available connections:");
        int num = 0; int lastport = 0;
        try {
            Vm[] vms = VmFactory.getAllVms();
            for (int i = 0; i < vms.length; i++) {
                try {
                    VmDebugInfo vdi = vms[i].getDebugInfo();
                    int state = vdi.getDebugState();
                    if (state == 4) {
                        int port = vdi.getDebugPort();
                        if (port > 0) {
                            MessageOutput.printDirectln("        attach " + port);
                            num++;
                            lastport = port;
                        }
                    }
                } catch (Exception ee) {}
            }
        } catch (Exception e) {logException(e);}
        if (num == 0) { MessageOutput.printDirectln("        No open connections.");}
        if (num == 1) { return lastport;}
        return -1;
    }

    /**
     * Entry point: takes a raw command line, or "" to refresh, and returns the whole screen text.
     * The first call must pass "": it creates the session, binds the current VM with
     * Usr.lockCurrentVm, replays the user's stoppoint file and shows help, while a non-empty first
     * call is refused. Each section is built in its own buffer inside its own try block. A
     * disconnect seen in any section shuts the connection down and returns a new screen from a
     * recursive call with "".
     */
    public static String debugcommand(String ln) {
        if (mytty == null) {
            if (!ln.equals("")) {
                return "Java Mini Debugger Internal Error: could not create debugger session, please try again.";
            }
            // The first screen runs help, so a new session starts by showing the command
            // reference.
            ln = "help";
            UsrInfo ui = Usr.getMyUsrInfo(null);
            if (ui == null) {
                return "Java Mini Debugger Internal Error: could not get user information, please try again.";
            }
            // A result of -1 is treated as failure. No session is created then, so the next empty
            // call tries again.
            if (-1 == Usr.lockCurrentVm(ui.tid, ui.mode)) {
                return "Java Mini Debugger Internal Error: could not bind Java VM to ABAP session, please try again.";
            }
            try {
                mytty = new TTY();
                // username is the base name of the .jbrk and .jchk files; it falls back to
                // "unknown" when the user name is empty.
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
        // Click coordinates are turned into real commands before anything runs; an empty result
        // only refreshes the screen.
        if (ln.startsWith("command ")) {
            ln = mytty.commandSelection(ln);
        }

        Commands evaluator = new Commands();
        StringBuffer part1b = new StringBuffer(); // command output
        StringBuffer part2b = new StringBuffer(); // connections
        StringBuffer part3b = new StringBuffer(); // breakpoints, exceptions, watchpoints
        StringBuffer part4b = new StringBuffer(); // threads
        StringBuffer part5b = new StringBuffer(); // local variables
        StringBuffer part6b = new StringBuffer(); // stack
        StringBuffer part7b = new StringBuffer(); // source excerpt
        StringBuffer part8b = new StringBuffer(); // expressions
        boolean disconnectedException = false;
        int myport = 0;

        try {
            // A null or blank line skips execution and only rebuilds the sections.
            if (ln != null && !ln.trim().equals("")) {
                // Several lines, such as the stop-at and source pair from commandSelection, run in
                // order. The buffer is cleared before each one, so the screen shows only the last
                // command's output.
                String[] cmds = ln.split("\n");
                for (int ci = 0; ci < cmds.length; ci++) {
                    StringTokenizer t = new StringTokenizer(cmds[ci]);
                    if (t.hasMoreTokens()) {
                        MessageOutput.clearOutBuffer();
                        mytty.executeCommand(t);
                    }
                    Thread.yield();
                    MessageOutput.println();
                }
                String part1 = MessageOutput.getOutBufferStripped();
                // Output that begins with "File content:", or whose first line ends in ':',
                // already has its own header and is kept as it is. Other output is indented eight
                // spaces under "Command output for: <line>", so commandSelection can select its
                // rows and read the command back from the header. Control characters become '#' so
                // they cannot break the row layout.
                if (part1.startsWith("File content:")) {
                    part1b.append(part1);
                    part1b.append("\n");
                } else if (part1.length() > 0) {
                    String[] o = part1.split("\n");
                    if (!o[0].endsWith(":")) {
                        part1b.append("Command output for: ");
                        part1b.append(ln);
                        part1b.append("\n");
                        for (int oi = 0; oi < o.length; oi++) {
                            part1b.append("        ");
                            part1b.append(o[oi].replaceAll("\\p{Cntrl}", "#"));
                            part1b.append("\n");
                        }
                    } else {
                        part1b.append(part1);
                    }
                    part1b.append("\n");
                }
            }

            // Evaluate the remembered print expressions
            if (mytty.exprList.size() > 0) {
                // Each enabled expression is printed again on every screen. A parse error or
                // exception disables it (flag '0'), shows the error, and clears the buffer so the
                // failure text does not leak into later sections.
                part8b.append("Expressions:\n");
                part8b.append("        clear all expressions\n");
                for (int i = 0; i < mytty.exprList.size(); i++) {
                    StringBuffer cmdPrint = (StringBuffer) mytty.exprList.get(i);
                    char firstC = cmdPrint.charAt(0);
                    String cmdP = cmdPrint.substring(1);
                    if (firstC == '1') {
                        try {
                            // commandPrint writes into the MessageOutput buffer, which is read
                            // back below as the text of the row.
                            evaluator.commandPrint(new StringTokenizer(cmdP), false);
                            if (Commands.getParseException()) {
                                part8b.append("        ");
                                part8b.append(i + 1);
                                // The two spaces after "clear" line the colon up with the "
                                // disable clear : " form, so both labels are 16 characters wide.
                                part8b.append(" enable clear  : ");
                                part8b.append(cmdP);
                                part8b.append("\n");
                                part8b.append("        ");
                                part8b.append(Commands.getParseExceptionString());
                                part8b.append("\n");
                                cmdPrint.setCharAt(0, '0');
                                firstC = '0';
                                MessageOutput.clearOutBuffer();
                            } else {
                                part8b.append("        ");
                                part8b.append(i + 1);
                                part8b.append(" disable clear : ");
                                // The first output line follows the label; each further line gets
                                // the eight-space indent.
                                String[] o = MessageOutput.getOutBufferStripped().split("\n");
                                for (int oi = 0; oi < o.length; oi++) {
                                    if (oi > 0) {
                                        part8b.append("        ");
                                    }
                                    part8b.append(o[oi].replaceAll("\\p{Cntrl}", "#"));
                                    part8b.append("\n");
                                }
                            }
                        } catch (Exception pe) {
                            part8b.append("        ");
                            part8b.append(i + 1);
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
                        part8b.append(i + 1);
                        part8b.append(" enable clear  : ");
                        part8b.append(cmdP);
                        part8b.append("\n");
                    }
                }
                part8b.append("\n");
            }

            // Remember a successful print expression
            if (ln != null && ln.startsWith("print ")) {
                // A typed print command is evaluated a second time and, if it parses, added as a
                // new enabled entry. Typing the same expression again adds another entry.
                String cmdP = ln.substring(6);
                try {
                    evaluator.commandPrint(new StringTokenizer(cmdP), false);
                    if (!Commands.getParseException()) {
                        StringBuffer newPrint = new StringBuffer();
                        newPrint.append('1');
                        newPrint.append(cmdP);
                        mytty.exprList.add(newPrint);
                    }
                } catch (Exception ex) {}
            }
        } catch (VMNotConnectedException nce) {
            // A lost connection replaces the command output with a single line.
            MessageOutput.clearOutBuffer();
            part1b.setLength(0);
            part1b.append("Connection closed during execution of command\n");
        } catch (VMDisconnectedException de) {
            MessageOutput.clearOutBuffer();
            part1b.setLength(0);
            part1b.append("Connection closed during execution of command\n");
        } catch (Exception e) {
            // Unexpected exceptions are traced, and whatever output was buffered becomes the
            // command output.
            printInternalException(e);
            part1b.setLength(0);
            part1b.append(MessageOutput.getOutBufferStripped());
        }

        try {
            // With no connection, the attach candidates are listed. With a connection and a
            // recorded port, only the port goes into the header line. A connection with no
            // recorded port shows "No open connections.".
            if (Env.connection() == null) {
                mytty.listOpenConnections();
                part2b.append(MessageOutput.getOutBuffer());
            } else if (mytty.getPort() > 0) {
                myport = mytty.getPort();
            } else {
                part2b.append("No open connections.\n");
            }
            // Cleared because the sections below read their text from the shared MessageOutput
            // buffer.
            MessageOutput.clearOutBuffer();
            if (part2b.length() > 0) {
                part2b.append("\n");
            }
        } catch (VMNotConnectedException nce) {
            disconnectedException = true;
        } catch (VMDisconnectedException de) {
            disconnectedException = true;
        } catch (Exception e) {
            logException(e);
        }

        try {
            // The three listings are read as one block, and commandSelection recognises each of
            // their headers when mapping clicks.
            evaluator.listBreakpoints();
            evaluator.listCaughtExceptions();
            evaluator.listWatchpoints();
            part3b.append(MessageOutput.getOutBuffer());
            if (part3b.length() > 0) {
                part3b.append("\n");
            }
        } catch (VMNotConnectedException nce) {
            disconnectedException = true;
        } catch (VMDisconnectedException de) {
            disconnectedException = true;
        } catch (Exception e) {
            logException(e);
        }

        // The thread, locals, stack and source sections are built only while a connection exists.
        if (Env.connection() != null) {
            // Gives the current thread up to one second to appear. The result is not used, because
            // each section below checks for a thread itself.
            mytty.isCurrentThreadValid(1000);
            try {
                evaluator.listThreads();
                part4b.append(MessageOutput.getOutBuffer());
                if (part4b.length() > 0) {
                    part4b.append("\n");
                }
            } catch (VMNotConnectedException nce) {
                disconnectedException = true;
            } catch (VMDisconnectedException de) {
                disconnectedException = true;
            } catch (Exception e) {
                logException(e);
            }

            try {
                ThreadInfo threadInfo = ThreadInfo.getCurrentThreadInfo();
                if (threadInfo != null) {
                    evaluator.commandLocals();
                    part5b.append(MessageOutput.getOutBuffer());
                    if (part5b.length() > 0) {
                        part5b.append("\n");
                    }
                }
            } catch (VMNotConnectedException nce) {
                disconnectedException = true;
            } catch (VMDisconnectedException de) {
                disconnectedException = true;
            } catch (InternalException ie) {
                int errorCode = ie.errorCode();
                // An InternalException with error code 32 is shown as "Local variables not
                // visible"; any other code is only traced.
                if (errorCode == 32) {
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
                if (threadInfo != null) {
                    StackFrame frame = threadInfo.getCurrentFrame();
                    if (frame != null) {
                        evaluator.dumpStack(threadInfo, true);
                        // The stack dump is split so that only showNumStackLines frames appear,
                        // followed by "..." when there are more; clicks on the toggle row change
                        // that count.
                        String[] stackline = MessageOutput.getOutBuffer().split("\n");
                        // commandSelection uses the header "Current stack of <thread>:" to turn
                        // frame clicks into up and down commands.
                        part6b.append("Current stack of " + threadInfo.getThread().name() + ":");
                        part6b.append("\n");
                        part6b.append(stackLines);
                        part6b.append("\n");
                        int ci = 0;
                        for (ci = 0; ci < stackline.length && ci < mytty.showNumStackLines; ci++) {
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
                disconnectedException = true;
            } catch (VMDisconnectedException de) {
                disconnectedException = true;
            } catch (Exception e) {
                logException(e);
            }

            try {
                ThreadInfo threadInfo = ThreadInfo.getCurrentThreadInfo();
                if (threadInfo != null) {
                    StackFrame frame = threadInfo.getCurrentFrame();
                    if (frame != null) {
                        com.sun.jdi.Location loc = frame.location();
                        int lineno = loc.lineNumber();
                        // JDI reports -1 when the location carries no line information.
                        if (lineno == -1) {
                            part7b.append("No source code information (line unknown).\n");
                        } else {
                            String x = null;
                            try {
                                // Reads the current line first. A missing file gives the "No
                                // source code at" message and no excerpt.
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
                                int startLine = Math.max(lineno - mytty.showNumSourceLines / 2, 1);
                                int endLine = startLine + mytty.showNumSourceLines;
                                for (int i = startLine; i <= endLine; i++) {
                                    String sourceLine = null;
                                    try {
                                        sourceLine = Env.sourceLine(loc, i);
                                    } catch (FileNotFoundException e) {}
                                    // A null line or a missing file ends the excerpt early.
                                    if (sourceLine == null) {
                                        break;
                                    }
                                    // The current line is marked with "=>". Both forms start with
                                    // the line number, which commandSelection uses to recognise
                                    // source rows.
                                    if (i == lineno) {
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
                disconnectedException = true;
            } catch (VMDisconnectedException de) {
                disconnectedException = true;
            } catch (FileNotFoundException e) {
            } catch (Exception e) {
                logException(e);
            }
        }

        // Sections are joined in display order: connections, command output, expressions, source,
        // locals, stack, threads, stoppoints.
        StringBuffer resultBuf = new StringBuffer();
        resultBuf.append(part2b);
        resultBuf.append(part1b);
        resultBuf.append(part8b);
        resultBuf.append(part7b);
        resultBuf.append(part5b);
        resultBuf.append(part6b);
        resultBuf.append(part4b);
        resultBuf.append(part3b);

        if (disconnectedException) {
            resultBuf.insert(0, "\nDebugging connection has been closed.\n\n");
            try {
                // After a disconnect the connection is shut down and the screen is rebuilt by a
                // recursive refresh with an empty command.
                if (Env.connection() != null) {
                    mytty.handler = null;
                    Env.shutdown();
                    Thread.yield();
                }
            } catch (Throwable e) {}
            MessageOutput.clearOutBuffer();
            return debugcommand("");
        }

        // The header line and the command bar are always rows 1 and 2, which commandSelection
        // relies on.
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

        // Replace tabs by spaces
        int tabPos = -1;
        // Tabs are expanded to eight spaces so that clicked column numbers match character indexes
        // in lastOut.
        while ((tabPos = resultBuf.indexOf("\t")) != -1) {
            resultBuf.replace(tabPos, tabPos + 1, "        ");
        }
        myout.append(resultBuf);
        // Stored before it is returned so that the next "command row col" resolves against exactly
        // this text.
        mytty.lastOut = myout.toString();
        return mytty.lastOut;
    }

    /**
     * Trace location looked up on first use and shared by the trace helpers. If the lookup returns
     * null, the trace is skipped and the lookup is tried again on the next call.
     */
    private static Location location = null;
    
    private static void debugThrowableTrace(String msg, Exception e) {
    	if (location == null) {
    		location = Location.getLocation("com.sap.vmc.remserver.builtin.md.TTY");
    		if (location == null) {return;}
    	}
    	location.traceThrowableT(300, msg, e);
    }
    
    /**
     * Both helpers only write a trace; neither prints anything to the user's screen.
     */
    protected static void printInternalException(Exception e) {
    	debugThrowableTrace("Java Mini Debugger: unexpected exception", e);
    }

    protected static void logException(Exception e) {
    	debugThrowableTrace("Java Mini Debugger: log exception", e);
    }

    protected static void debugTrace(String s) {
    	if (location == null) {
    		location = Location.getLocation("com.sap.vmc.remserver.builtin.md.TTY");
    		if (location == null) {return;}
    	}
    	location.debugT(s);
    }
    
    
    /**
     * Extracts the identifier around a 0-based column. It scans left and then right over Java
     * letters and digits, then drops the leading characters that are not Java letters, so line
     * numbers are never taken. Returns null when the column is not such a character or no letter
     * is found. Example: in "12    int count = 0;" column 11 gives "count", and a click on "12"
     * gives null.
     */
    private static String getJavaIdentifier(String line, int ncol) {

        String var = "";
        for (int i = ncol; i >= 0; i--) {
            char x = line.charAt(i);
            if (Character.isJavaLetterOrDigit(x)) {
                var = x + var;
            }else{
                if (i == ncol) {return null;}
                break;
            }
        }

        for (int i = ncol+1; i < line.length(); i++) {
            char x = line.charAt(i);
            if (Character.isJavaLetterOrDigit(x)) {
                var = var + x;
            }else{
                break;
            }
        }

        for (int i = 0; i < var.length(); i++) {
            char x = var.charAt(i);
            if (Character.isJavaLetter(x)) {
                return var.substring(i);
            }
        }
        return null;
    }

    
    /**
     * Turns the current event request specs into the command lines readStoppointsFile replays:
     * breakpoints as "stop at", exceptions as "catch", and watchpoints as "watch" or "watch
     * access". Prefixes of each spec's toString are cut at fixed counts (11, 22 and 18), so the
     * output follows that text's exact wording. Watchpoints containing neither phrase are left
     * out.
     */
    private String listAllStoppoints() {
        String out = "";
        try {
            Iterator iter = Env.specList.eventRequestSpecs().iterator();
            while (iter.hasNext()) {
                EventRequestSpec spec = (EventRequestSpec)iter.next();                
                if (spec instanceof BreakpointSpec) {
                    String x = spec.toString().substring(11); 
                    out += "stop at " + x + "\n";
                } else if (spec instanceof ExceptionSpec) {
                    out += "catch " + spec.toString() + "\n";
                }else if (spec instanceof WatchpointSpec) {
                    String x = spec.toString();
                    if (x.indexOf("modification of") >= 0){
                       out += "watch " + x.substring(22) +"\n";
                    }else if (x.indexOf("accesses of") >= 0) {
                       out += "watch access " + x.substring(18) +"\n";
                    }
                }
            }

        } catch (Exception e) {logException(e);}
        return out;
    }
    
    /**
     * Base name of the per-user files in the working directory; debugcommand sets it once when the
     * session is created.
     */
    private String username = "unknown";
    
    /**
     * Rewrites the whole .jbrk file from the current specs after each change, so the file matches
     * the live set; an empty set leaves an empty file. Failures are only traced.
     */
    private void writeStoppointsFile() {
        try {
            File f = new File(username + ".jbrk");
            FileWriter fw = new FileWriter(f);
            fw.write(listAllStoppoints());
            fw.flush();
            fw.close();
        } catch (Exception e) {logException(e);}      
    }
    
    /**
     * Replays the stop, catch and watch lines from the .jbrk file and ignores other commands. A
     * blank line makes nextToken throw, and that is traced without stopping the replay. It runs
     * when the session is created, before any attach.
     */
    private void readStoppointsFile() {
        try {
            File f = new File(username + ".jbrk");
            if (f.canRead()) {
                Commands evaluator = new Commands();
                BufferedReader in = new BufferedReader(new FileReader(f));
                String str = null;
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
                    } catch(Exception ce) {
                       logException(ce);
                    }
                }
                in.close();   
                MessageOutput.clearOutBuffer(); // clear messages printed during stoppoint creation
            }          
        } catch (Exception e) {logException(e);}      
    }
    
    /**
     * Polls every 100 ms until a current thread is known or waitMillis has passed, and returns
     * whether one was found; with 1000 that is about ten checks.
     */
    private boolean isCurrentThreadValid(long waitMillis) {
        ThreadInfo threadInfo = null;
        long startTime = System.currentTimeMillis();
        long endTime = startTime + waitMillis;
        
        try {
          int i = 0; 
          while (System.currentTimeMillis() < endTime) { 
                threadInfo = ThreadInfo.getCurrentThreadInfo();
                if (threadInfo != null) break;
                try {
                  Thread.yield();
                  Thread.currentThread().sleep(100);
                  Thread.yield();
                } catch (Throwable e) {}
                i++;
          }
        } catch(Exception ce) {}
        return threadInfo != null;
    }
    
    /**
     * Switches a flag kept as a shared closure named "enableDebug" in the "/vmc.web" sharing
     * domain. enable creates it with the value 1 when map() returns null, and disable deletes it
     * when map() returns non-null. Any other argument, or none, only reports the state. The state
     * is always printed last by mapping the closure again, so it is its presence, not its value,
     * that counts.
     */
    private void commandWebservicedebug(StringTokenizer t) {
       if (t.hasMoreTokens()) {
          String cmd = t.nextToken().toLowerCase();

          if (cmd.equals("enable")) {
             try {
                com.sap.vmc.core.sharing.SharingDomain domain = com.sap.vmc.core.sharing.SharingDomain.getSharingDomainByFullName("/vmc.web");
                com.sap.vmc.core.sharing.MappableSharedClosure miscClosure = domain.getMappableSharedClosure("enableDebug");
                // A null result from map() is read as "not created yet"; after create, the closure
                // is mapped again.
                if (null == miscClosure.map()) {
                    Integer dummy = new Integer(1);
                    miscClosure.create(dummy);
                    miscClosure.map();
                }
             } catch (Exception e) { logException(e); }
          }else if (cmd.equals("disable")) {
             try {
                com.sap.vmc.core.sharing.SharingDomain domain = com.sap.vmc.core.sharing.SharingDomain.getSharingDomainByFullName("/vmc.web");
                com.sap.vmc.core.sharing.MappableSharedClosure miscClosure = domain.getMappableSharedClosure("enableDebug");
                if (null != miscClosure.map()) {
                    miscClosure.delete();
                }
             } catch (Exception e) { logException(e); }
          }          
       }
       try {
          com.sap.vmc.core.sharing.SharingDomain domain = com.sap.vmc.core.sharing.SharingDomain.getSharingDomainByFullName("/vmc.web");
          com.sap.vmc.core.sharing.MappableSharedClosure miscClosure = domain.getMappableSharedClosure("enableDebug");
          if (null != miscClosure.map()) {
              MessageOutput.printDirectln("Debugging web service request is enabled.");
          }else{
              MessageOutput.printDirectln("Debugging web service request is disabled.");
          }
       } catch (Exception e) { logException(e); }
    }
}
