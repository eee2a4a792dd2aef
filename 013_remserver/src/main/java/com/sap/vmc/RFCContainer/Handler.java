package com.sap.vmc.RFCContainer;

import com.sap.conn.jco.AbapException;

/**
 * A handler serves the calls of one remote function module. The RFC container
 * creates it, calls {@link #init(HandlerContext)} once, then
 * {@link #handleRequest(Call)} for each call, and {@link #destroy()} when the
 * handler is dropped.
 */
public interface Handler {

    /**
     * Prepares the handler for the function module named in the context.
     * A HandlerAbortException keeps the handler from being used.
     */
    void init(HandlerContext context) throws HandlerAbortException;

    /**
     * Serves one call: reads the imports of the call's function and fills
     * its exports and tables. An AbapException goes back to the ABAP caller;
     * a HandlerAbortException makes the container drop this handler.
     */
    void handleRequest(Call functionCall) throws AbapException, HandlerAbortException;

    /**
     * Releases what the handler holds.
     */
    void destroy();

}
