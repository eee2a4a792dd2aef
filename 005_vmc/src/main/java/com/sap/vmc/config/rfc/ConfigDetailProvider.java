/*
 * Answers the configuration detail monitor call by running only the inherited start-of-request and
 * end-of-request steps, with no work between them.
 */
package com.sap.vmc.config.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.core.monitor.rfc.AdminDataHandler;

/**
 * Handler for the configuration detail monitor function
 * 
 */
public class ConfigDetailProvider extends AdminDataHandler {

    public void handleRequest(Call functionCall) throws AbapException, HandlerAbortException {

        atStartRequest(functionCall);
        
        atEndRequest(functionCall);
    }
}
