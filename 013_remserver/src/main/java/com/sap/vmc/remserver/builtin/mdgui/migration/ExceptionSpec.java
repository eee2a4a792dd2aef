package com.sap.vmc.remserver.builtin.mdgui.migration;

import com.sun.jdi.ReferenceType;
import com.sun.jdi.request.EventRequest;

/**
 * Stops the debuggee when an exception of the given class (or class pattern)
 * is thrown, where it is caught, not caught, or both.
 */
public class ExceptionSpec extends EventRequestSpec {

    private final boolean notifyCaught;
    private final boolean notifyUncaught;

    ExceptionSpec(String classPattern, boolean notifyCaught, boolean notifyUncaught) throws ClassNotFoundException {
        super(classPattern);
        this.notifyCaught = notifyCaught;
        this.notifyUncaught = notifyUncaught;
    }

    public boolean notifyCaught() {
        return notifyCaught;
    }

    public boolean notifyUncaught() {
        return notifyUncaught;
    }

    EventRequest resolveEventRequest(ReferenceType type) {
        // Matches exceptions of this class and its subclasses.
        return type.virtualMachine().eventRequestManager().createExceptionRequest(type, notifyCaught, notifyUncaught);
    }

    /** "caught", "uncaught" or "all", as the catch and ignore commands take it. */
    String catchType() {
        // Only caught gives "caught", and both give "all".
        return notifyCaught && notifyUncaught ? "all" : notifyCaught ? "caught" : "uncaught";
    }

    /** The class or class pattern of the exception. */
    public String exportString() {
        return classPattern;
    }

    /** "exception of: TYPE::pattern", TYPE as CmdCatch names it. */
    public String toString() {
        // For example, "exception of: ALL::java.io.IOException". equals and hashCode are based on
        // this text.
        return "exception of: " + catchType().toUpperCase() + "::" + classPattern;
    }
}
