/*
 * Serves an RFC function module that lists the top methods of one end-to-end request, identified
 * by GUID and REQ_NAME, in the export table E2E_METHODS. handleRequest reads the mandatory GUID,
 * REQ_NAME and MAX_RESULTS in that order, then the optional CONN_ID, COUNTER and SORT_KEY with
 * fallbacks, and finally the table. fillMethodsTable clears the table, passes the filters and sort
 * key to E2EResultMonitor.getTopMethods and appends rows up to MAX_RESULTS. init records the
 * module name, which is used only in the init and destroy log lines.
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
import com.sap.vmc.monitor.e2e.E2EResult;
import com.sap.vmc.monitor.e2e.E2EResultMonitor;

public class TopMethodsHandler implements Handler
{
    private String fctModuleName;

    public void init(HandlerContext context) throws HandlerAbortException
    {
        fctModuleName = context.getFunctionModuleName();
        // The message is built only when LOC.beLogged(300) holds.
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
            // A missing mandatory parameter ends the call with this unchecked exception. Later
            // parameters and the table are not read, so the table keeps whatever it held.
            IllegalArgumentException iae =
                new IllegalArgumentException("Mandatory GUID argument missing");
            LOC.throwing(subloc, iae);
            throw iae;
        }

        String requestName = null;
        try
        {
            requestName = imports.getString("REQ_NAME");
        }
        catch(JCoRuntimeException jcrte)
        {
            IllegalArgumentException iae =
                new IllegalArgumentException("Mandatory REQ_NAME argument missing");
            LOC.throwing(subloc, iae);
            throw iae;
        }

        int maxResults = 0;
        try
        {
            maxResults = imports.getInt("MAX_RESULTS");
        }
        catch(JCoRuntimeException jcrte)
        {
            IllegalArgumentException iae =
                new IllegalArgumentException("Mandatory MAX_RESULTS argument missing");
            LOC.throwing(subloc, iae);
            throw iae;
        }

        // get optional connection input parameter
        String connId = null;
        try
        {
            connId = imports.getString("CONN_ID");
            // An empty CONN_ID becomes null, so empty and missing reach the monitor as the same
            // null filter.
            if(connId != null && connId.length() == 0)
            {
                connId = null;
                LOC.debugT(subloc, "Empty CONN_ID argument given - ignored");
            }
        }
        catch(JCoRuntimeException jcrte)
        {
            LOC.debugT(subloc, "No CONN_ID argument given - ignored");
        }

        // get optional counter input parameter
        long counter = 0;
        // Only a positive COUNTER becomes non-null. Both 0 and -5 leave it null and log the zero
        // message.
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

        // get optional sort key input parameter
        int sortKey = 0;
        try
        {
            // The value is passed on unchanged. Zero and a missing parameter both leave sortKey at
            // 0, and only the log line differs.
            sortKey = imports.getInt("SORT_KEY");
            if(sortKey == 0)
            {
                LOC.debugT(subloc, "Zero SORT_KEY argument given - no sorting");
            }
        }
        catch(JCoRuntimeException jcrte)
        {
            LOC.debugT(subloc, "No SORT_KEY argument given - no sorting");
        }

        // get table to fill and check if it is found correctly
        JCoTable table = null;
        try
        {
            table = exports.getTable("E2E_METHODS");
        }
        catch(JCoRuntimeException jcrte)
        {
            IllegalArgumentException iae =
                new IllegalArgumentException("Mandatory E2E_METHODS table missing");
            LOC.throwing(subloc, iae);
            throw iae;
        }

        // perform the actual function implementation
        if(!fillMethodsTable(table, requestName, guid, connId, connCounter, maxResults, sortKey))
        {
            // Reached when no row was appended: the monitor gave null or an empty array, or
            // MAX_RESULTS was negative.
            LOC.infoT(subloc, "No matching E2E trace data found for {0}",
                      Args.set(guid + " " + connId + " " + connCounter + " " + requestName));
        }
    }

    /**
     * Returns true only if at least one row was appended. The table is cleared first, so it holds
     * only this call's rows.
     */
    private boolean fillMethodsTable(JCoTable table, String requestName, String guid, String connId,
                                     Long connCounter, int maxResults, int sortKey)
    {
        boolean dataAvailable = false;

        // clear result table
        table.clear();

        // get result from monitor
        E2EResult[] methods =
            E2EResultMonitor.getTopMethods(requestName, guid, connId, connCounter, sortKey);

        // loop over results and fill result table
        if(methods != null)
        {
            // MAX_RESULTS 0 copies all results, and a positive value caps them: 8 results with a
            // limit of 5 give 5 rows. A negative value gives no rows.
            for(int i = 0; i < methods.length && (i < maxResults || maxResults == 0); i++)
            {
                // appendRow makes the new row current, so the setValue calls below fill it.
                table.appendRow();
                table.setValue("METH_NAME", methods[i].name);
                // The LEVEL column takes the result's number field.
                table.setValue("LEVEL", methods[i].number);
                table.setValue("COUNT", methods[i].count);
                table.setValue("TOTAL_TIME", methods[i].totalTime);
                table.setValue("TOTAL_NET_TIME", methods[i].totalNetTime);
                table.setValue("TOTAL_CPU", methods[i].totalCpu);
                table.setValue("TOTAL_MEM", methods[i].totalMem);
                dataAvailable = true;
            }
        }

        return dataAvailable;
    }

    private static final Location LOC = Location.getLocation(TopMethodsHandler.class);

}
