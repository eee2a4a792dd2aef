package com.sap.vmc.remserver.builtin.mdgui.migration;

import com.sun.jdi.ReferenceType;
import com.sun.jdi.VMDisconnectedException;
import com.sun.jdi.request.ClassPrepareRequest;
import com.sun.jdi.request.EventRequest;
import com.sun.jdi.request.EventRequestManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A breakpoint, exception catch or watchpoint of the debugger. It names its
 * class by a full name or by a pattern with a leading or trailing '*', and is
 * resolved into event requests of the debuggee for each matching class, when
 * the class is loaded or at once if it is loaded already.
 */
public abstract class EventRequestSpec {

    /** The suspend policy of the event requests, one of EventRequest.SUSPEND_*. */
    public int suspendPolicy = EventRequest.SUSPEND_ALL;

    /**
     * Either a full class name, or one with a single '*' at its start or end.
     */
    final String classPattern;

    private final List requests = new ArrayList();
    private ClassPrepareRequest prepareRequest = null;

    EventRequestSpec(String classPattern) throws ClassNotFoundException {
        if (!isValidPattern(classPattern))
            throw new ClassNotFoundException(classPattern);
        this.classPattern = classPattern;
    }

    /**
     * "java.*" and "*.Foo" are valid. ".Foo", "*", "*Foo*" and "a*b" are not.
     */
    private static boolean isValidPattern(String pattern) {
        if (pattern == null)
            return false;
        String name = pattern;
        if (name.startsWith("*"))
            name = name.substring(1);
        else if (name.endsWith("*"))
            name = name.substring(0, name.length() - 1);
        if (name.length() == 0 || name.startsWith(".") && !pattern.startsWith("*"))
            return false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isJavaIdentifierPart(c) && c != '.')
                return false;
        }
        return true;
    }

    /**
     * "*Foo" matches "a.Foo" and "a.BarFoo"; "java.*" matches every name that begins with "java.".
     */
    boolean matches(ReferenceType type) {
        String name = type.name();
        if (classPattern.startsWith("*"))
            return name.endsWith(classPattern.substring(1));
        if (classPattern.endsWith("*"))
            return name.startsWith(classPattern.substring(0, classPattern.length() - 1));
        return name.equals(classPattern);
    }

    private boolean isPattern() {
        return classPattern.startsWith("*") || classPattern.endsWith("*");
    }

    /**
     * Creates the (not yet enabled) event request of this spec for the given
     * class, or null if the class offers no place for it.
     */
    abstract EventRequest resolveEventRequest(ReferenceType type);

    public synchronized boolean isResolved() {
        return !requests.isEmpty();
    }

    /**
     * Resolves the spec in the connected VM for every loaded matching class,
     * and asks to be told of matching classes loaded later.
     */
    synchronized void resolveEagerly() {
        // Only prepared classes are used here; the others still send a class prepare event when
        // they are prepared.
        for (Iterator it = Env.vm().allClasses().iterator(); it.hasNext();) {
            ReferenceType type = (ReferenceType) it.next();
            if (type.isPrepared() && matches(type))
                resolve(type);
        }
        // An exact name needs the prepare request only until it resolves, while a pattern keeps it
        // for later matching classes. The null check stops a second request being created when the
        // spec is resolved again.
        if ((isPattern() || requests.isEmpty()) && prepareRequest == null) {
            prepareRequest = Env.vm().eventRequestManager().createClassPrepareRequest();
            prepareRequest.addClassFilter(classPattern);
            // Suspends all threads, so the spec is resolved before the new class runs code.
            prepareRequest.setSuspendPolicy(EventRequest.SUSPEND_ALL);
            prepareRequest.putProperty("spec", this);
            prepareRequest.enable();
        }
    }

    /** Resolves the spec for a class just loaded. */
    synchronized void resolve(ReferenceType type) {
        EventRequest request = resolveEventRequest(type);
        // A class with no place for the request leaves the spec waiting for the next matching
        // class.
        if (request == null)
            return;
        request.setSuspendPolicy(suspendPolicy);
        request.enable();
        requests.add(request);
        // An exact name has been found, so the spec no longer needs to hear of class loads.
        if (!isPattern() && prepareRequest != null) {
            type.virtualMachine().eventRequestManager().deleteEventRequest(prepareRequest);
            prepareRequest = null;
        }
    }

    /** Deletes the event requests of this spec in the connected VM. */
    synchronized void remove() {
        try {
            // Without an open connection, the requests are only forgotten.
            if (Env.connection() != null && Env.connection().isOpen()) {
                EventRequestManager mgr = Env.vm().eventRequestManager();
                mgr.deleteEventRequests(requests);
                if (prepareRequest != null)
                    mgr.deleteEventRequest(prepareRequest);
            }
        } catch (VMDisconnectedException e) {
            // the requests are gone with the VM
        }
        unresolve();
    }

    /** Forgets the event requests, e.g. because the VM is gone. */
    synchronized void unresolve() {
        requests.clear();
        prepareRequest = null;
    }

    /** What the spec applies to, without its kind: the class pattern, location or field. */
    public abstract String exportString();

    public boolean equals(Object o) {
        // Two specs are equal when they have the same class and text. The list relies on this to
        // reject duplicates.
        return o != null && o.getClass() == getClass() && o.toString().equals(toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }
}
