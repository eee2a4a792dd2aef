package com.sap.vmc.remserver.builtin.mdgui.migration;

/**
 * A method or field name given to the debugger is not a valid Java identifier.
 */
public class MalformedMemberNameException extends Exception {

    private static final long serialVersionUID = 1L;

    public MalformedMemberNameException(String name) {
        // The message is the rejected name itself.
        super(name);
    }
}
