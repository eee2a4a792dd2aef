/*
 * Base for RFC handlers that unpacks each incoming call into its function's import and export
 * parameter lists and passes both to a subclass method, with empty lifecycle hooks and a helper
 * for checking optional parameters.
 */
package com.sap.vmc.profiling.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;

public abstract class AbstractHandler implements Handler {

    public void init(HandlerContext context) throws HandlerAbortException {
    }

    public void destroy() {
    }

    public void handleRequest(Call call) throws AbapException, HandlerAbortException {
        JCoFunction function = call.getCallDescription();
        handleRequest(function.getImportParameterList(), function.getExportParameterList());
    }

    /**
     * Checks the metadata first and returns false when the field is absent, so callers can probe
     * parameters the function may not define.
     */
    protected static boolean isActive(JCoParameterList params, String fieldName) {
        if (params.getMetaData().hasField(fieldName))
            return params.isActive(fieldName);
        else
            return false;
    }

    /**
     * Subclasses read inputs from im and fill the export list ex that JCo returns to the caller.
     */
    protected abstract void handleRequest(JCoParameterList im, JCoParameterList ex) throws AbapException, HandlerAbortException;

}
