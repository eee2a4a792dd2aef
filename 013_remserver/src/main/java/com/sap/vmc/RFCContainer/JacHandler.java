package com.sap.vmc.RFCContainer;

import com.sap.conn.jco.AbapException;

/**
 * Base of the handlers that serve calls from ABAP into Java (JAC). The JAC
 * container hands the handler the kernel's token of the current call, through
 * which the handler reads the values ABAP passed in. It is bound and created
 * like any RFC handler, so it is a {@link Handler} whose RFC side does nothing.
 */
public abstract class JacHandler implements Handler {

    private com.sap.vmc.krn.events.JacHandler jacToken;

    /**
     * Sets the kernel's token of the current JAC call; null when the call is over. An RFC call that
     * ABAP makes during this JAC call (SVMCRT_JAC_JFM) reaches this handler.
     */
    public void setJacTokenObj(Object jacTokenObj) {
        // A token of any other type throws ClassCastException here.
        jacToken = (com.sap.vmc.krn.events.JacHandler) jacTokenObj;
        // The null check lets the token be cleared when the call ends without making a callback.
        if (jacToken != null)
            jacToken.prepareJCoCall(this);
    }

    public void init(HandlerContext context) throws HandlerAbortException {
    }

    public void handleRequest(Call functionCall) throws AbapException, HandlerAbortException {
    }

    public void destroy() {
    }

    /** Serves the current JAC call. */
    public abstract void handleJacRequest() throws Exception;

    /**
     * Called when ABAP calls back by RFC during this handler's JAC call, so that
     * the handler can fill that call. Does nothing unless overridden.
     */
    public void prepareJCoCall(Call functionCall) {
    }

    /** The string value ABAP passed in at the given position. */
    public String getJavaInString(int index) {
        // This is valid only during a JAC call, since with the token cleared it throws
        // NullPointerException.
        return jacToken.getJavaInString(index);
    }

    /** The integer value ABAP passed in at the given position. */
    public long getJavaInInteger(int index) {
        return jacToken.getJavaInInteger(index);
    }

}
