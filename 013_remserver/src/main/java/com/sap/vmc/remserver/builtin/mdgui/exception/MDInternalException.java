package com.sap.vmc.remserver.builtin.mdgui.exception;

/**
 * The mini debugger itself failed, e.g. its session could not be set up.
 */
public class MDInternalException extends MDException {

    /**
     * Fixed so that serialized instances stay readable while the class shape does not change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Carries only a message and no cause, so any detail must go into the text.
     */
    public MDInternalException(String message) {
        super(message);
    }
}
