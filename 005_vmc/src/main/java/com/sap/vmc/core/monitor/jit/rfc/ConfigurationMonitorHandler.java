/*
 * Serves the JIT configuration parameter list over RFC through AbstractJitMonitor's request flow.
 * init sets one availability flag by probing for the JIT configuration classes, and
 * isFeatureAvailable returns that flag whatever the import parameters are. doMonitoring fetches
 * the configuration through the inherited diagProvider and writes one RESULT_TABLE row per
 * parameter.
 */
package com.sap.vmc.core.monitor.jit.rfc;

import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.core.monitor.jit.JitConfigurationEntryInfo;
import com.sap.vmc.core.monitor.jit.JitConfigurationInfo;
import com.sap.vmc.logging.Location;

import java.io.IOException;

/**
 * RFC-callback handler for JIT monitoring, JIT configuration
 * 
 * 
 */
public class ConfigurationMonitorHandler extends AbstractJitMonitor {

    /**
     * False until init succeeds in loading both classes.
     */
    boolean configurationInfoAvailable = false;

    public ConfigurationMonitorHandler() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.vmc.core.monitor.jit.rfc.AbstractJitMonitor#isFeatureAvailable(com.sap.conn.jco.JCoParameterList)
     */
    public boolean isFeatureAvailable(JCoParameterList pars) {

        return configurationInfoAvailable;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.vmc.RFCContainer.Handler#init(com.sap.vmc.RFCContainer.HandlerContext)
     */
    public void init(HandlerContext context) throws HandlerAbortException {
        // Overwrites the static loc shared by all AbstractJitMonitor subclasses.
        loc = Location.getLocation(ConfigurationMonitorHandler.class);

        // Check if JIT configuration monitoring is available
        // If JitConfigurationEntryInfo  or JitConfigurationInfo are not available,
        // the feature is not available
        try {
            // Any Throwable from loading either class, such as ClassNotFoundException or a linkage
            // error, leaves the feature off rather than failing init.
            Class.forName("com.sap.vmc.core.monitor.jit.JitConfigurationEntryInfo");
            Class.forName("com.sap.vmc.core.monitor.jit.JitConfigurationInfo");
            this.configurationInfoAvailable = true;
        } catch (Throwable thr) {
            loc.catching(thr);
            this.configurationInfoAvailable = false;
        }
    }

    /**
     * Do the actual monitoring.
     * 
     * @see com.sap.vmc.core.monitor.jit.rfc.AbstractJitMonitor#doMonitoring(com.sap.conn.jco.JCoParameterList, com.sap.conn.jco.JCoParameterList)
     */
    public int doMonitoring(JCoParameterList pars, JCoParameterList results) {

        loc.entering("doMonitoring");

        // Prepare result table
        JCoTable resultTable = results.getTable("RESULT_TABLE");

        // First try to retrieve the configuration info
        JitConfigurationInfo config;
        try {
            // diagProvider points at this VM or at the VM chosen by VM_ID, as set up by
            // configureDiagProvider in handleRequest.
            config = JitConfigurationInfo.get(this.diagProvider);
        } catch (IOException e) {
            loc.catching(e);
            loc.exiting("doMonitoring", "Error retrieving JIT configuration info.");
            // Return code 1 leaves the table empty.
            return ERROR_RETRIEVING_INFO;
        }

        // get actual entries
        JitConfigurationEntryInfo[] entries = config.getEntries();

        // Write results in JCO-Table
        for (int i = 0; i < entries.length; i++) {

            // One row per entry: with three parameters the table gets three rows, each holding the
            // name, the default value and the current value.
            resultTable.appendRow();

            resultTable.setValue("PARAMETER_NAME", entries[i].getName());
            resultTable.setValue("DEFAULT_VAL", entries[i].getDefaultValue());
            resultTable.setValue("CHANGED_VAL", entries[i].getValue());
        }

        // SUCCESS is 0, and handleRequest copies it into RETURN_CODE.
        loc.exiting("doMonitoring", entries.length + " entries written.");
        return SUCCESS;
    }

}
