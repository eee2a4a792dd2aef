package com.sap.vmc.remserver.builtin.mdgui.migration;

/**
 * Thrown when a debugger command needs the debuggee VM and no connection is open.
 */
public class VMNotConnectedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * The message is fixed, and the exception carries no cause.
     */
    public VMNotConnectedException() {
        super("No open connection to a debuggee VM");
    }
}
