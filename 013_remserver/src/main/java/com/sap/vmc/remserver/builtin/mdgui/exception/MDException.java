package com.sap.vmc.remserver.builtin.mdgui.exception;

/**
 * A command of the mini debugger could not be run.
 */
public class MDException extends Exception {

    /**
     * Fixed so that serialized instances stay readable while the class shape does not change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Base of the debugger's checked exceptions; callers can catch this one type for all of them.
     */
    public MDException(String message) {
        super(message);
    }
}
