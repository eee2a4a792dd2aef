package com.sap.vmc.remserver.builtin.mdgui.migration;

import com.sun.jdi.ThreadReference;
import com.sun.jdi.VMDisconnectedException;
import com.sun.jdi.event.BreakpointEvent;
import com.sun.jdi.event.ClassPrepareEvent;
import com.sun.jdi.event.ClassUnloadEvent;
import com.sun.jdi.event.Event;
import com.sun.jdi.event.EventIterator;
import com.sun.jdi.event.EventQueue;
import com.sun.jdi.event.EventSet;
import com.sun.jdi.event.ExceptionEvent;
import com.sun.jdi.event.LocatableEvent;
import com.sun.jdi.event.MethodEntryEvent;
import com.sun.jdi.event.MethodExitEvent;
import com.sun.jdi.event.StepEvent;
import com.sun.jdi.event.ThreadDeathEvent;
import com.sun.jdi.event.ThreadStartEvent;
import com.sun.jdi.event.VMDeathEvent;
import com.sun.jdi.event.VMDisconnectEvent;
import com.sun.jdi.event.VMStartEvent;
import com.sun.jdi.event.WatchpointEvent;

/**
 * Reads the events of the debuggee VM in its own thread and hands them to the
 * notifier. At a breakpoint, step, watchpoint or exception the VM stays
 * suspended and the event's thread becomes the current thread; class loads
 * resolve the waiting breakpoints. Other events let the VM run on.
 */
public class EventHandler implements Runnable {

    private final EventNotifier notifier;
    private final boolean stopOnVMStart;
    private final Thread thread;
    /**
     * Volatile because handleDisconnectedException may be called from another thread than the
     * loop.
     */
    private volatile boolean connected = true;

    public EventHandler(EventNotifier notifier, boolean stopOnVMStart) {
        this.notifier = notifier;
        this.stopOnVMStart = stopOnVMStart;
        // A daemon thread, so the event loop alone does not keep the debugger's JVM alive.
        thread = new Thread(this, "mini debugger event handler");
        thread.setDaemon(true);
        // run begins with Env.vm(), which attaches if the connection is not open yet.
        thread.start();
    }

    public void run() {
        EventQueue queue = Env.vm().eventQueue();
        while (connected) {
            try {
                EventSet set = queue.remove();
                boolean stop = false;
                for (EventIterator it = set.eventIterator(); it.hasNext();)
                    stop |= handleEvent(it.nextEvent());
                // A set in which any event asked to stop stays suspended until a command resumes
                // the VM.
                if (!stop)
                    set.resume();
            } catch (InterruptedException e) {
                // check whether still connected
            } catch (VMDisconnectedException e) {
                handleDisconnectedException();
            }
        }
    }

    /** Hands one event to the notifier; true if the VM is to stay suspended. */
    private boolean handleEvent(Event event) {
        notifier.receivedEvent(event);
        // Class prepare and method entry or exit events let the VM run on, so they do not change
        // the current thread.
        if (event instanceof LocatableEvent && !(event instanceof ClassPrepareEvent)
                && !(event instanceof MethodEntryEvent) && !(event instanceof MethodExitEvent))
            setCurrentThread(((LocatableEvent) event).thread());
        if (event instanceof BreakpointEvent) {
            notifier.breakpointEvent((BreakpointEvent) event);
        } else if (event instanceof StepEvent) {
            notifier.stepEvent((StepEvent) event);
        } else if (event instanceof WatchpointEvent) {
            notifier.fieldWatchEvent((WatchpointEvent) event);
        } else if (event instanceof ExceptionEvent) {
            notifier.exceptionEvent((ExceptionEvent) event);
        } else if (event instanceof VMStartEvent) {
            if (stopOnVMStart)
                setCurrentThread(((VMStartEvent) event).thread());
            notifier.vmStartEvent((VMStartEvent) event);
            return stopOnVMStart;
        } else {
            if (event instanceof ClassPrepareEvent) {
                // The specs are resolved before the set is resumed. Since the prepare request
                // suspends all threads, the breakpoints are in place before the class runs any
                // code.
                Env.specList.resolve((ClassPrepareEvent) event);
                notifier.classPrepareEvent((ClassPrepareEvent) event);
            } else if (event instanceof ClassUnloadEvent) {
                notifier.classUnloadEvent((ClassUnloadEvent) event);
            } else if (event instanceof ThreadStartEvent) {
                notifier.threadStartEvent((ThreadStartEvent) event);
            } else if (event instanceof ThreadDeathEvent) {
                notifier.threadDeathEvent((ThreadDeathEvent) event);
            } else if (event instanceof MethodEntryEvent) {
                notifier.methodEntryEvent((MethodEntryEvent) event);
            } else if (event instanceof MethodExitEvent) {
                notifier.methodExitEvent((MethodExitEvent) event);
            } else if (event instanceof VMDeathEvent) {
                notifier.vmDeathEvent((VMDeathEvent) event);
            } else if (event instanceof VMDisconnectEvent) {
                // The loop ends after this set has been handled.
                connected = false;
                notifier.vmDisconnectEvent((VMDisconnectEvent) event);
            }
            return false;
        }
        return true;
    }

    private static void setCurrentThread(ThreadReference thread) {
        ThreadInfo.setCurrentThread(thread);
    }

    /**
     * Ends the event loop after the connection to the debuggee was found
     * closed, and marks the connection closed.
     */
    public void handleDisconnectedException() {
        connected = false;
        Env.Connection c = Env.connection();
        if (c != null)
            c.close();
        // Wakes the loop if it is blocked in queue.remove.
        thread.interrupt();
    }
}
