package com.sap.vmc.remserver.builtin.mdgui.migration;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.Location;
import com.sun.jdi.Method;
import com.sun.jdi.NativeMethodException;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.request.BreakpointRequest;
import com.sun.jdi.request.EventRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A breakpoint at a line of a class or at the start of a method, with an
 * optional condition: a Java expression that the debugger evaluates when the
 * breakpoint is hit, and goes on unless it is true. The condition travels as
 * the property "condition" of the breakpoint request.
 */
public class BreakpointSpec extends EventRequestSpec {

    private final int lineNumber;
    private final String methodName;
    private final List methodArgs;
    private final String condition;

    BreakpointSpec(String classPattern, int lineNumber, String condition) throws ClassNotFoundException {
        super(classPattern);
        this.lineNumber = lineNumber;
        this.methodName = null;
        this.methodArgs = null;
        // A null condition becomes "", so later checks only test the length. Trimming makes "x>3 "
        // and "x>3" the same condition.
        this.condition = condition == null ? "" : condition.trim();
    }

    BreakpointSpec(String classPattern, String methodName, List methodArgs, String condition)
            throws ClassNotFoundException, MalformedMemberNameException {
        super(classPattern);
        // "<init>" is let through because that is the JDI name of constructors, and it is not a
        // Java identifier.
        if (!isJavaIdentifier(methodName) && !methodName.equals("<init>"))
            throw new MalformedMemberNameException(methodName);
        // -1 only marks a method breakpoint; the code branches on methodName being null, not on
        // this value.
        this.lineNumber = -1;
        this.methodName = methodName;
        // The list is copied, so later changes to the caller's list do not alter this spec. An
        // empty list matches any overload.
        this.methodArgs = methodArgs == null ? new ArrayList() : new ArrayList(methodArgs);
        this.condition = condition == null ? "" : condition.trim();
    }

    static boolean isJavaIdentifier(String s) {
        if (s == null || s.length() == 0 || !Character.isJavaIdentifierStart(s.charAt(0)))
            return false;
        for (int i = 1; i < s.length(); i++)
            if (!Character.isJavaIdentifierPart(s.charAt(i)))
                return false;
        return true;
    }

    EventRequest resolveEventRequest(ReferenceType type) {
        Location location = null;
        if (methodName == null) {
            try {
                List locations = type.locationsOfLine(lineNumber);
                // When a line maps to several code locations, only the first gets the breakpoint.
                if (!locations.isEmpty())
                    location = (Location) locations.get(0);
            } catch (AbsentInformationException e) {
                // no line information: the class offers no place for the breakpoint
            }
        } else {
            // The loop ends at the first match, so with no argument types the first overload
            // returned by name wins.
            for (Iterator it = type.methodsByName(methodName).iterator(); it.hasNext() && location == null;) {
                Method m = (Method) it.next();
                // Types must equal the JDI names exactly and in order, e.g. "java.lang.String"
                // rather than "String".
                if (methodArgs.isEmpty() || m.argumentTypeNames().equals(methodArgs)) {
                    // A native method has no bytecode location, so an unchecked exception ends the
                    // resolution here.
                    if (m.isNative())
                        throw new NativeMethodException(m.toString());
                    location = m.location();
                }
            }
        }
        // Null means the class offers no place for this breakpoint, so no request is created.
        if (location == null)
            return null;
        BreakpointRequest request = type.virtualMachine().eventRequestManager().createBreakpointRequest(location);
        if (condition.length() > 0)
            request.putProperty("condition", condition);
        return request;
    }

    /** The breakpoint's place: "class:line" or "class.method(argtypes)", with its condition. */
    public String exportString() {
        // Gives e.g. "Foo:12 x>3" or "Foo.bar(int,java.lang.String)"; a condition follows after
        // one blank.
        StringBuffer s = new StringBuffer(classPattern);
        if (methodName == null) {
            s.append(':').append(lineNumber);
        } else {
            s.append('.').append(methodName).append('(');
            for (int i = 0; i < methodArgs.size(); i++) {
                if (i > 0)
                    s.append(',');
                s.append(methodArgs.get(i));
            }
            s.append(')');
        }
        if (condition.length() > 0)
            s.append(' ').append(condition);
        return s.toString();
    }

    public String toString() {
        return "breakpoint: " + exportString();
    }
}
