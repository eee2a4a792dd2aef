/*
 * Serves an RFC function module that returns the end-to-end method trace for one GUID in the
 * export table E2E_METHOD_TRACE, optionally narrowed by connection id and counter. init stores the
 * module name for logging. handleRequest reads the mandatory GUID, turns a missing or empty
 * CONN_ID and a missing or non-positive COUNTER into null, and hands them to fillMethodTraceTable.
 * That helper clears the table and appends one row per element returned by
 * E2EResultMonitor.getMethodTrace, with no row limit. A missing GUID or table ends the call with
 * IllegalArgumentException.
 */
package com.sap.vmc.monitoring.e2e;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRuntimeException;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.monitor.e2e.E2EResultMonitor;
import com.sap.vmc.monitor.e2e.E2ETraceResult;

public class MethodTraceHandler implements Handler
{
    /**
     * Read only by the init and destroy log messages.
     */
    private String fctModuleName;

    public void init(HandlerContext context) throws HandlerAbortException
    {
        fctModuleName = context.getFunctionModuleName();
        // Args.set and the message run only when LOC.beLogged(300) holds.
        if(LOC.beLogged(300))
        {
            LOC.infoT("init()", "Initialized handler for function module {0}",
                      Args.set(fctModuleName));
        }
    }

    public void destroy()
    {
        if(LOC.beLogged(300))
        {
            LOC.infoT("destroy()", "Destroyed handler for function module {0}",
                      Args.set(fctModuleName));
        }
    }

    public void handleRequest(Call functionCall)
        throws AbapException, HandlerAbortException
    {
        final String subloc = "handleRequest()";

        JCoFunction function = functionCall.getCallDescription();
        JCoParameterList exports = function.getExportParameterList();
        JCoParameterList imports = function.getImportParameterList();

        // get mandatory input parameters; a missing one aborts the request
        String guid = null;
        try
        {
            guid = imports.getString("GUID");
        }
        catch(JCoRuntimeException jcrte)
        {
            // Thrown before any optional parameter or the table is read, so the export table is
            // left untouched.
            IllegalArgumentException iae =
                new IllegalArgumentException("Mandatory GUID argument missing");
            LOC.throwing(subloc, iae);
            throw iae;
        }

        // get optional connection input parameter
        String connId = null;
        try
        {
            // An empty CONN_ID is turned into null below, so the monitor sees the same value
            // whether the parameter was empty or missing.
            connId = imports.getString("CONN_ID");
            if(connId != null && connId.length() == 0)
            {
                connId = null;
                LOC.debugT(subloc, "Empty CONN_ID argument given - ignored");
            }
        }
        catch(JCoRuntimeException jcrte)
        {
            // A missing optional parameter only logs, and connId stays null.
            LOC.debugT(subloc, "No CONN_ID argument given - ignored");
        }

        // get optional counter input parameter
        long counter = 0;
        // Stays null unless COUNTER is positive. Zero and negative values such as -1 both take the
        // else branch and are dropped.
        Long connCounter = null;
        try
        {
            counter = imports.getLong("COUNTER");
            if(counter > 0)
            {
                connCounter = Long.valueOf(counter);
            }
            else
            {
                LOC.debugT(subloc, "Zero COUNTER argument given - ignored");
            }
        }
        catch(JCoRuntimeException jcrte)
        {
            LOC.debugT(subloc, "No COUNTER argument given - ignored");
        }

        // get table to fill and check if it is found correctly
        JCoTable table = null;
        try
        {
            table = exports.getTable("E2E_METHOD_TRACE");
        }
        catch(JCoRuntimeException jcrte)
        {
            IllegalArgumentException iae =
                new IllegalArgumentException("Mandatory E2E_METHOD_TRACE table missing");
            LOC.throwing(subloc, iae);
            throw iae;
        }

        // perform the actual function implementation
        if(!fillMethodTraceTable(table, guid, connId, connCounter))
        {
            // Reached when the monitor gave null or no elements. Null optional values print as
            // "null" in the message, for example "g1 null null".
            LOC.infoT(subloc, "No matching E2E method trace data found for {0} ",
                      Args.set(guid + " " + connId + " " + connCounter));
        }
    }

    /**
     * Returns true only if at least one row was appended. Clearing first means the table holds
     * only this call's rows.
     */
    private boolean fillMethodTraceTable(JCoTable table, String guid, String connId,
                                         Long connCounter)
    {
        boolean dataAvailable = false;

        // clear result table
        table.clear();

        // get result from monitor
        E2ETraceResult[] methods = E2EResultMonitor.getMethodTrace(guid, connId, connCounter);

        // loop over results and fill result table
        if(methods != null)
        {
            // Unlike the top-list handlers, this loop has no MAX_RESULTS cap and copies every
            // element.
            for(int i = 0; i < methods.length; i++)
            {
                // appendRow makes the new row current, so the following setValue calls fill it.
                table.appendRow();
                table.setValue("REQ_NAME", methods[i].requestName);
                table.setValue("METH_NAME", methods[i].methodName);
                table.setValue("LEVEL", methods[i].level);
                table.setValue("START_TIME", methods[i].startTime);
                table.setValue("TOTAL_TIME", methods[i].totalTime);
                table.setValue("VM_INDEX", methods[i].vmIndex);
                dataAvailable = true;
            }
        }

        return dataAvailable;
    }

    private static final Location LOC = Location.getLocation(MethodTraceHandler.class);

}
