/*
 * Serves an RFC function module that lists end-to-end requests with their time, CPU and memory
 * totals in the export table E2E_REQUESTS. handleRequest reads the mandatory GUID and MAX_RESULTS
 * and turns a missing or empty CONN_ID and a missing or non-positive COUNTER into null. It then
 * calls fillRequestTable, which clears the table and copies the results of
 * E2EResultMonitor.getTopRequests up to the row limit. A negative MAX_RESULTS together with GUID
 * "*" replaces the GUID with null before the monitor call. init records the module name used in
 * the init and destroy log lines.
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

public class TopRequestsHandler implements Handler
{
    private String fctModuleName;

    public void init(HandlerContext context) throws HandlerAbortException
    {
        fctModuleName = context.getFunctionModuleName();
        // The message and its Args are built only when LOC.beLogged(300) holds.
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
            // Raised before the table is fetched, so a missing mandatory parameter leaves the
            // export table as it was.
            IllegalArgumentException iae =
                new IllegalArgumentException("Mandatory GUID argument missing");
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
            // An empty CONN_ID is mapped to null, so the monitor sees one absent value for both
            // empty and missing.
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
        // Non-null only for a positive COUNTER. Zero and negative values stay null.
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
            table = exports.getTable("E2E_REQUESTS");
        }
        catch(JCoRuntimeException jcrte)
        {
            IllegalArgumentException iae =
                new IllegalArgumentException("Mandatory E2E_REQUESTS table missing");
            LOC.throwing(subloc, iae);
            throw iae;
        }

        // perform the actual function implementation
        if(maxResults < 0 && guid.equals("*"))
        {
            // The MAX_RESULTS test comes first, so guid.equals runs only for negative limits. For
            // example, MAX_RESULTS -1 with GUID "*" sends a null GUID to getTopRequests.
            guid = null;
        }
        // With a null GUID the message is skipped even when no row was added. With MAX_RESULTS -1
        // the loop in fillRequestTable appends nothing, so that case always ends with an empty
        // table and no log line.
        if(!fillRequestTable(table, guid, connId, connCounter, maxResults) && guid != null)
        {
            LOC.infoT(subloc, "No matching E2E trace data found for {0} ",
                      Args.set(guid + " " + connId + " " + connCounter));
        }
    }

    /**
     * Returns true only if at least one row was appended. Clearing first keeps rows from earlier
     * use out of the result.
     */
    private boolean fillRequestTable(JCoTable table, String guid, String connId, Long connCounter,
                                     int maxResults)
    {
        boolean dataAvailable = false;

        // clear result table
        table.clear();

        // get result from monitor
        E2EResult[] requests = E2EResultMonitor.getTopRequests(guid, connId, connCounter);

        // loop over result and fill result table
        if(requests != null)
        {
            // A limit of 0 means no limit, and a positive value caps the rows: 12 requests with a
            // limit of 10 give 10 rows. A negative value appends none, because i < maxResults
            // fails at i = 0.
            for(int i = 0; i < requests.length && (i < maxResults || maxResults == 0); i++)
            {
                // appendRow makes the new row current, so the setValue calls below write into it.
                table.appendRow();
                table.setValue("REQ_NAME", requests[i].name);
                table.setValue("COUNT", requests[i].count);
                table.setValue("PREP_TIME", requests[i].prepTime);
                table.setValue("PROC_TIME", requests[i].procTime);
                table.setValue("USXT_TIME", requests[i].usxtTime);
                table.setValue("POST_TIME", requests[i].postTime);
                table.setValue("TOTAL_TIME", requests[i].totalTime);
                table.setValue("TOTAL_CPU", requests[i].totalCpu);
                table.setValue("TOTAL_MEM", requests[i].totalMem);
                // NR_DATA takes the result's number field.
                table.setValue("NR_DATA", requests[i].number);
                dataAvailable = true;
            }
        }

        return dataAvailable;
    }

    private static final Location LOC = Location.getLocation(TopRequestsHandler.class);

}
