/*
 * Serves one RFC function module by copying the CMS monitor's top-method results into the export
 * table CMS_METHODS. The container calls init, which records the module name for the init and
 * destroy log lines, and then calls handleRequest for each request. handleRequest reads VALUE_SPEC
 * and MAX_RESULTS and passes them to fillMethodsTable. That helper clears the table, asks
 * CMSResultMonitor.getTopMethods for results and appends one row per result, up to the limit.
 */
package com.sap.vmc.monitoring.cms;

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
import com.sap.vmc.monitor.cms.CMSResult;
import com.sap.vmc.monitor.cms.CMSResultMonitor;

public class TopMethodsHandler implements Handler
{
    /**
     * Set by init and read only by the log messages in init and destroy.
     */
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
        int valueSpec = 0;
        try
        {
            valueSpec = imports.getInt("VALUE_SPEC");
        }
        catch(JCoRuntimeException jcrte)
        {
            // The JCo failure becomes an unchecked IllegalArgumentException that leaves
            // handleRequest before the table is fetched or cleared. The same pattern repeats for
            // MAX_RESULTS and CMS_METHODS.
            IllegalArgumentException iae =
                new IllegalArgumentException("Mandatory VALUE_SPEC argument missing");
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

        // get table to fill and check if it is found correctly
        JCoTable table = null;
        try
        {
            table = exports.getTable("CMS_METHODS");
        }
        catch(JCoRuntimeException jcrte)
        {
            IllegalArgumentException iae =
                new IllegalArgumentException("Mandatory CMS_METHODS table missing");
            LOC.throwing(subloc, iae);
            throw iae;
        }

        // perform the actual function implementation
        if(!fillMethodsTable(table, valueSpec, maxResults))
        {
            // Reached when no row was appended: the monitor returned null or an empty array, or
            // MAX_RESULTS was negative.
            LOC.infoT(subloc, "No CMS data found");
        }
    }

    /**
     * Returns true only if at least one row was appended. The table is cleared first, so it holds
     * only this call's rows.
     */
    private boolean fillMethodsTable(JCoTable table, int valueSpec, int maxResults)
    {
        boolean dataAvailable = false;

        // clear result table
        table.clear();

        // get result from monitor
        CMSResult[] methods = CMSResultMonitor.getTopMethods(valueSpec);

        // loop over results and fill result table
        if(methods != null)
        {
            // A maxResults of 0 means no limit, and a positive value caps the rows: 10 results
            // with maxResults 3 fill rows 0 to 2. A negative value stops the loop before the first
            // row.
            for(int i = 0; i < methods.length && (i < maxResults || maxResults == 0); i++)
            {
                // appendRow makes the new row current, so the setValue calls below write into it.
                table.appendRow();
                table.setValue("METH_NAME", methods[i].name);
                table.setValue("COUNT", methods[i].count);
                table.setValue("VALUE", methods[i].value);
                dataAvailable = true;
            }
        }

        return dataAvailable;
    }

    private static final Location LOC = Location.getLocation(TopMethodsHandler.class);

}
