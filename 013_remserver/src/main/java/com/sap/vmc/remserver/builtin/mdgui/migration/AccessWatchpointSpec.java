package com.sap.vmc.remserver.builtin.mdgui.migration;

import com.sun.jdi.Field;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.request.EventRequest;

/**
 * Stops the debuggee when the field is read.
 */
public class AccessWatchpointSpec extends WatchpointSpec {

    AccessWatchpointSpec(String classPattern, String fieldName) throws ClassNotFoundException, MalformedMemberNameException {
        super(classPattern, fieldName);
    }

    EventRequest createRequest(ReferenceType type, Field field) {
        // A JDI request starts disabled, so creating it here does not yet stop anything.
        return type.virtualMachine().eventRequestManager().createAccessWatchpointRequest(field);
    }

    /**
     * Word used in listings, as in "accesses of Foo.x".
     */
    String kind() {
        return "accesses";
    }
}
