/*
 * Base class for RFC handlers in which init and destroy do nothing. handleRequest(Call) takes the
 * called function's import and export parameter lists and passes both to the abstract two-list
 * handleRequest that subclasses implement. isActive lets subclasses test optional parameters.
 */
package com.sap.vmc.util.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;

public abstract class AbstractHandler implements Handler {
      
    public void init(HandlerContext ctx) throws HandlerAbortException {
    }

    public void destroy() {
    }
    
    public void handleRequest(Call call) throws AbapException, HandlerAbortException {
        JCoFunction function = call.getCallDescription();
        handleRequest(function.getImportParameterList(), function.getExportParameterList());
    }
    
    protected abstract void handleRequest(JCoParameterList imports, JCoParameterList exports) throws AbapException, HandlerAbortException;
    
    /**
     * Checks the metadata first, so a name this function does not declare reads as inactive
     * instead of being passed to isActive.
     */
    protected static boolean isActive(JCoParameterList parameterList, String name) {
      if (parameterList.getMetaData().hasField(name))   //The field may be missing from the metadata
        return parameterList.isActive(name);
      else
        return false;
    }
}
