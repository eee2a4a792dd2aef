/*
 * Serves the JIT bad-method list over RFC on top of AbstractJitMonitor. init probes for the local
 * and shared bad-method classes and records two availability flags. The inherited handleRequest
 * asks isFeatureAvailable, which picks a flag from the LOCAL import, then configures diagProvider
 * for this VM or a requested one and calls doMonitoring. doMonitoring reads the chosen entry list
 * through diagProvider, writes one RESULT_TABLE row per entry and returns SUCCESS or
 * ERROR_RETRIEVING_INFO as the RETURN_CODE.
 */
package com.sap.vmc.core.monitor.jit.rfc;

import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.core.monitor.jit.BadMethodsEntryInfo;
import com.sap.vmc.core.monitor.jit.LocalBadMethodsInfo;
import com.sap.vmc.core.monitor.jit.SharedBadMethodsInfo;
import com.sap.vmc.logging.Location;

import java.io.IOException;

/**
 * RFC-callback handler for JIT monitoring, bad method list
 * 
 * 
 */
public class BadMethodMonitorHandler extends AbstractJitMonitor {

    public static final String FIELD_LOCAL = "LOCAL";
    public static final String FIELD_METHOD_NAME = "METHOD_NAME";
    public static final String FIELD_CLASS_LOADER = "CLASS_LOADER";

    /**
     * Both flags stay false until init runs, so before init every request gets
     * FEATURE_NOT_AVAILABLE.
     */
    boolean localBadMethodMonAvailable = false;
    boolean sharedBadMethodMonAvailable = false;

    public BadMethodMonitorHandler() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.vmc.core.monitor.jit.rfc.AbstractJitMonitor#isFeatureAvailable(com.sap.conn.jco.JCoParameterList)
     */
    public boolean isFeatureAvailable(JCoParameterList pars) {

        char localPar = pars.getChar(FIELD_LOCAL);
        // Only 'x' or 'X' selects local data; a blank or any other character selects the shared
        // list.
        boolean local = (localPar == 'x') || (localPar == 'X');
        if (local) {
            return localBadMethodMonAvailable;
        } else {
            return sharedBadMethodMonAvailable;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.vmc.RFCContainer.Handler#init(com.sap.vmc.RFCContainer.HandlerContext)
     */
    public void init(HandlerContext context) throws HandlerAbortException {
        // loc is static in AbstractJitMonitor, so this assignment replaces the Location for every
        // JIT handler; whichever handler ran init last wins.
        loc = Location.getLocation(BadMethodMonitorHandler.class);

        // Check if local bad method monitoring is available
        // If LocalBadMethodsEntryInfo or LocalBadMethodsInfo are not available, the feature is not available
        try {
            // Class.forName loads and initializes the class. Catching Throwable also covers
            // linkage and initializer errors, so any failure leaves the flag false instead of
            // aborting init.
            Class.forName("com.sap.vmc.core.monitor.jit.LocalBadMethodsEntryInfo");
            Class.forName("com.sap.vmc.core.monitor.jit.LocalBadMethodsInfo");
            this.localBadMethodMonAvailable = true;
        } catch (Throwable thr) {
            loc.catching(thr);
            this.localBadMethodMonAvailable = false;
        }

        // Check if shared bad method monitoring is available
        // If SharedBadMethodsEntryInfo or SharedBadMethodsInfo are not available, the feature is not available
        try {
            // Checked separately, so a missing shared implementation does not turn off local
            // monitoring, and the reverse.
            Class.forName("com.sap.vmc.core.monitor.jit.SharedBadMethodsEntryInfo");
            Class.forName("com.sap.vmc.core.monitor.jit.SharedBadMethodsInfo");
            this.sharedBadMethodMonAvailable = true;
        } catch (Throwable thr) {
            loc.catching(thr);
            this.sharedBadMethodMonAvailable = false;
        }

    }

    /**
     * Do the actual monitoring.
     * 
     * @see com.sap.vmc.core.monitor.jit.rfc.AbstractJitMonitor#doMonitoring(com.sap.conn.jco.JCoParameterList, com.sap.conn.jco.JCoParameterList)
     */
    public int doMonitoring(JCoParameterList pars, JCoParameterList results) {

        loc.entering("doMonitoring");

        // check if local bad method information is requested
        char localPar = pars.getChar(FIELD_LOCAL);
        boolean local = (localPar == 'x') || (localPar == 'X');

        // Prepare result table
        JCoTable resultTable = results.getTable("RESULT_TABLE");

        // First try to retrieve the list of entries
        BadMethodsEntryInfo[] entries = null;
        Object[] entryList = null;
        if (local) {
            try {
                // configureDiagProvider set diagProvider just before this call, and it targets
                // either this VM or the VM named by VM_ID.
                LocalBadMethodsInfo lbm = LocalBadMethodsInfo.get(this.diagProvider);
                entryList = lbm.getEntries();
            } catch (IOException e) {
                loc.catching(e);
                loc.exiting("doMonitoring","Error retrieving local bad method info.");
                // An IOException yields return code 1 and leaves RESULT_TABLE untouched.
                return ERROR_RETRIEVING_INFO;
            }
        } else {
            try {
                SharedBadMethodsInfo sbm = SharedBadMethodsInfo.get(this.diagProvider);
                entryList = sbm.getEntries();
            } catch (IOException e) {
                loc.catching(e);
                loc.exiting("doMonitoring","Error retrieving shared bad method info.");
                return ERROR_RETRIEVING_INFO;
            }
        }

        // Write results in JCO-Table
        for (int i = 0; i < entryList.length; i++) {

            // Each appendRow moves to a fresh row that the two setValue calls fill; an empty entry
            // list leaves the table with no rows.
            resultTable.appendRow();

            // METHOD_NAME
            resultTable.setValue(FIELD_METHOD_NAME, ((BadMethodsEntryInfo) entryList[i])
                    .getMethodName());
            // CLASS_LOADER
            resultTable.setValue(FIELD_CLASS_LOADER, ((BadMethodsEntryInfo) entryList[i])
                    .getClassLoaderName());
        }

        loc.exiting("doMonitoring", entryList.length + " entries written.");
        return SUCCESS;

    }

}
