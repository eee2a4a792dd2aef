package com.sap.vmc.remserver.builtin.mdgui.migration;

import com.sun.jdi.Field;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.request.EventRequest;

/**
 * Stops the debuggee when the field is written.
 */
public class ModificationWatchpointSpec extends WatchpointSpec {

    ModificationWatchpointSpec(String classPattern, String fieldName) throws ClassNotFoundException, MalformedMemberNameException {
        super(classPattern, fieldName);
    }

    /**
     * Fires when the field is written, not when it is read.
     */
    EventRequest createRequest(ReferenceType type, Field field) {
        return type.virtualMachine().eventRequestManager().createModificationWatchpointRequest(field);
    }

    String kind() {
        return "modification";
    }
}
