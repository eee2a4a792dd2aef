package com.sap.vmc.remserver.builtin;

import com.sap.conn.jco.AbapException;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.krn.events.JacHandler;

/**
 * Handler responsible for preparing JAC calls from ABAP.
 */
public class PrepareJcoCallOnJacHandler implements Handler {

    /*
     * @see com.sap.vmc.RFCContainer.Handler#init(com.sap.vmc.RFCContainer.HandlerContext)
     */
    public void init(HandlerContext context) throws HandlerAbortException {
    }

    /*
     * @see com.sap.vmc.RFCContainer.Handler#destroy()
     */
    public void destroy() {
    }

    /*
     * @see com.sap.vmc.RFCContainer.Handler#handleRequest(com.sap.vmc.RFCContainer.Call)
     */
    public void handleRequest(Call function) throws AbapException,
            HandlerAbortException {

        /*
         * Obtain the JAC handler registered for the current JCo call and
         * let it prepare the call.
         */
        Object hdl = JacHandler.getJacHandlerForJCoCall();
        // With no JAC handler for the current JCo call, the failure is returned to ABAP as an
        // AbapException.
        if (hdl == null) {
            throw new AbapException("no JacHandler.prepareJCoCall()");
        }
        // The lookup returns Object, so a handler of any other type fails this cast with
        // ClassCastException.
        com.sap.vmc.RFCContainer.JacHandler jacHdl = 
            (com.sap.vmc.RFCContainer.JacHandler)hdl;
        jacHdl.prepareJCoCall(function);
    }

}
