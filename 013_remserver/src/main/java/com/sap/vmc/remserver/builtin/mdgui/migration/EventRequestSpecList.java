package com.sap.vmc.remserver.builtin.mdgui.migration;

import com.sun.jdi.ReferenceType;
import com.sun.jdi.event.ClassPrepareEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The breakpoints, exception catches and watchpoints of the debugger. They are
 * kept across connections and resolved again in each VM attached to.
 */
public class EventRequestSpecList {

    /**
     * Guarded by this list's lock.
     */
    private final List specs = new ArrayList();

    public BreakpointSpec createBreakpoint(String classPattern, int lineNumber, String condition)
            throws ClassNotFoundException {
        return new BreakpointSpec(classPattern, lineNumber, condition);
    }

    public BreakpointSpec createBreakpoint(String classPattern, String methodName, List methodArgs, String condition)
            throws ClassNotFoundException, MalformedMemberNameException {
        return new BreakpointSpec(classPattern, methodName, methodArgs, condition);
    }

    public ExceptionSpec createExceptionCatch(String classPattern, boolean notifyCaught, boolean notifyUncaught)
            throws ClassNotFoundException {
        return new ExceptionSpec(classPattern, notifyCaught, notifyUncaught);
    }

    public WatchpointSpec createAccessWatchpoint(String classPattern, String fieldName)
            throws ClassNotFoundException, MalformedMemberNameException {
        return new AccessWatchpointSpec(classPattern, fieldName);
    }

    public WatchpointSpec createModificationWatchpoint(String classPattern, String fieldName)
            throws ClassNotFoundException, MalformedMemberNameException {
        return new ModificationWatchpointSpec(classPattern, fieldName);
    }

    /**
     * Adds the spec and, with an open connection, resolves it at once for the
     * loaded classes; false if an equal spec is listed already. A spec on a
     * native method is not added: its NativeMethodException passes on.
     */
    public synchronized boolean addEagerlyResolve(EventRequestSpec spec) {
        // contains uses EventRequestSpec.equals, which compares kind and text.
        if (specs.contains(spec))
            return false;
        specs.add(spec);
        // Without an open connection, the spec waits for resolveAll when a VM is attached.
        if (Env.connection() != null && Env.connection().isOpen()) {
            try {
                spec.resolveEagerly();
            } catch (RuntimeException e) {
                // Taken out again, so a spec that failed to resolve is not left listed.
                specs.remove(spec);
                throw e;
            }
        }
        return true;
    }

    /** Removes the listed spec equal to the given one, with its event requests. */
    public synchronized boolean delete(EventRequestSpec spec) {
        int i = specs.indexOf(spec);
        if (i < 0)
            return false;
        ((EventRequestSpec) specs.remove(i)).remove();
        return true;
    }

    public synchronized List<EventRequestSpec> eventRequestSpecs() {
        // A copy, so callers can iterate over it without holding the lock.
        return new ArrayList<EventRequestSpec>(specs);
    }

    /** Resolves the specs waiting for the class of the event. */
    synchronized void resolve(ClassPrepareEvent event) {
        ReferenceType type = event.referenceType();
        for (Iterator it = specs.iterator(); it.hasNext();) {
            EventRequestSpec spec = (EventRequestSpec) it.next();
            if (spec.matches(type)) {
                try {
                    // A spec that fails is reported in the output and does not stop the others.
                    spec.resolve(type);
                } catch (Exception e) {
                    MessageOutput.printDirectln("Unable to set " + spec + ": " + e);
                }
            }
        }
    }

    /** Resolves all specs in a VM just attached to. */
    synchronized void resolveAll() {
        for (Iterator it = specs.iterator(); it.hasNext();) {
            EventRequestSpec spec = (EventRequestSpec) it.next();
            try {
                spec.resolveEagerly();
            } catch (Exception e) {
                MessageOutput.printDirectln("Unable to set " + spec + ": " + e);
            }
        }
    }

    /** Forgets the event requests of all specs, the VM being gone. */
    synchronized void unresolveAll() {
        // Only forgets the requests; nothing is deleted in the VM.
        for (Iterator it = specs.iterator(); it.hasNext();)
            ((EventRequestSpec) it.next()).unresolve();
    }
}
