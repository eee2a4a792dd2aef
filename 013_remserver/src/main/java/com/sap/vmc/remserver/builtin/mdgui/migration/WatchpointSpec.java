package com.sap.vmc.remserver.builtin.mdgui.migration;

import com.sun.jdi.Field;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.request.EventRequest;

/**
 * Stops the debuggee when a field of a class is read or written.
 */
public abstract class WatchpointSpec extends EventRequestSpec {

    private final String fieldName;

    WatchpointSpec(String classPattern, String fieldName) throws ClassNotFoundException, MalformedMemberNameException {
        super(classPattern);
        // The superclass constructor runs first, so a bad class pattern is reported before a bad
        // field name.
        if (!BreakpointSpec.isJavaIdentifier(fieldName))
            throw new MalformedMemberNameException(fieldName);
        this.fieldName = fieldName;
    }

    public String getClassname() {
        return classPattern;
    }

    public String getField() {
        return fieldName;
    }

    EventRequest resolveEventRequest(ReferenceType type) {
        Field field = type.fieldByName(fieldName);
        // A type that lacks the field gets no request; null is returned instead.
        return field == null ? null : createRequest(type, field);
    }

    abstract EventRequest createRequest(ReferenceType type, Field field);

    /** "accesses" or "modification". */
    abstract String kind();

    /**
     * The class pattern and the field, joined by a dot, as in "a.B.count".
     */
    public String exportString() {
        return classPattern + "." + fieldName;
    }

    public String toString() {
        return "watch " + kind() + " of " + exportString();
    }
}
