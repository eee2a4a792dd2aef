package com.sap.vmc.RFCContainer;

/**
 * Base of the classes that a user writes in ABAP, and that the JAC handler
 * RunEmbeddedJava compiles and runs: it calls {@link #execute()}.
 */
public abstract class EmbeddedJava extends JacHandler {

    /** The user's code. */
    public abstract void execute() throws Exception;

    /**
     * The user's code runs directly, and its exceptions pass unchanged to whoever serves the JAC
     * call.
     */
    public void handleJacRequest() throws Exception {
        execute();
    }

}
