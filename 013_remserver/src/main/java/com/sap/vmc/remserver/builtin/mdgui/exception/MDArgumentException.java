package com.sap.vmc.remserver.builtin.mdgui.exception;

/**
 * An opcode or its value is not valid.
 */
public class MDArgumentException extends MDException {

    /**
     * Fixed so that serialized instances stay readable while the class shape does not change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Carries only a message and no cause, so any detail must go into the text.
     */
    public MDArgumentException(String message) {
        super(message);
    }
}
