/*
 * Serves an RFC function module that applies and reports the JARM monitoring configuration.
 * handleRequest first gathers new values from whichever of three import tables are active
 * (switches, numeric values, and level names turned into digits) into one Properties object. When
 * at least one row was read, it passes that object to ConfMonitor in a single call. It then fills
 * each active scalar export from ConfMonitor and OverviewMonitor, and rebuilds the three export
 * tables from a property snapshot taken after the update. The add helpers use the table and props
 * fields, which handleRequest assigns just before calling them, so that order is required.
 */
package com.sap.vmc.monitoring.jarm;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.logging.Location;
import com.sap.vmc.monitor.jarm.ConfMonitor;
import com.sap.vmc.monitor.jarm.IConfMonitor;
import com.sap.vmc.monitor.jarm.MonitorException;
import com.sap.vmc.monitor.jarm.OverviewMonitor;
import com.sap.vmc.util.rfc.Formatter;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

public class Configuration implements Handler {

    /**
     * Set by init from the handler context and used only in the log messages of init and destroy.
     */
    private String fctModuleName;

    /**
     * Export table currently being filled; assigned in handleRequest right before addSwitch
     * appends rows to it.
     */
    private JCoTable switch_tab;

    private JCoTable numeric_tab;

    private JCoTable level_tab;

    /**
     * Snapshot from ConfMonitor.getProperties taken after any update, so the export tables show
     * the values just applied; the add helpers read from it.
     */
    private Properties props;

    private static final Location LOC = Location.getLocation(Configuration.class);


    /** Performs the RFC call for the function module.
     */
    public void handleRequest(Call functionCall) throws AbapException, HandlerAbortException {
        JCoFunction function = functionCall.getCallDescription();
        JCoParameterList exports = function.getExportParameterList();
        JCoParameterList imports = function.getImportParameterList();
        // Rows from all three import tables go into this one object, so a property named in
        // several tables keeps the value from the table read last (levels over numeric over
        // switch).
        Properties javaProps = new Properties();

        if(imports.isActive("NEW_CFG_SWITCHABLE")) {
            JCoTable newProps = imports.getTable("NEW_CFG_SWITCHABLE");
            for (int i = 0; i < newProps.getNumRows(); i++) {
                newProps.setRow(i);
                javaProps.setProperty(newProps.getString("PROPERTY"), newProps.getString("SWITCH"));
            }
        }

        if(imports.isActive("NEW_CFG_NUMERIC")) {
            JCoTable newProps = imports.getTable("NEW_CFG_NUMERIC");
            for (int i = 0; i < newProps.getNumRows(); i++) {
                newProps.setRow(i);
                // Trimming removes padding from the numeric column, e.g. " 42 " is stored as "42".
                javaProps.setProperty(newProps.getString("PROPERTY"), newProps.getString("NUM_VALUE").trim());
            }
        }
        if(imports.isActive("NEW_CFG_LEVELS")) {
            JCoTable newProps = imports.getTable("NEW_CFG_LEVELS");
            for (int i = 0; i < newProps.getNumRows(); i++) {
                newProps.setRow(i);
                String value = newProps.getString("JARM_LEVEL");
                // Level names become the digits ConfMonitor uses, e.g. "MEDIUM" becomes "1"; any
                // other string is passed through unchanged.
                if (value.equals("BASIC")) {
                    value = "0";
                } else if (value.equals("MEDIUM")) {
                    value = "1";
                } else if (value.equals("DETAIL")) {
                    value = "2";
                }
                javaProps.setProperty(newProps.getString("PROPERTY"), value);
            }
        }
        // With no input rows, no update is made; if ConfMonitor rejects the values, the caller
        // receives the ABAP exception INVALID_PARAM.
        if (javaProps.size() > 0) {
            try {
                ConfMonitor.setProperties(javaProps);
            }
            catch (MonitorException e) {
                throw new AbapException("INVALID_PARAM");
            }
        }

        // Boolean states are reported as the ABAP flag 'X' for true and a blank for false.
        if(exports.isActive("MONITOR_SWITCH")) {
            if(ConfMonitor.getMonitorSwitch())
                exports.setValue("MONITOR_SWITCH", 'X');
            else
                exports.setValue("MONITOR_SWITCH", ' ');
        }

        if (exports.isActive("COMP_LEVEL")) {
            // Maps 0, 1 and 2 back to level names; case 2 is last, so the missing break causes no
            // fall-through, and any other value leaves the export untouched.
            switch (ConfMonitor.getComponentLevel()) {
            case 0:  exports.setValue("COMP_LEVEL", "BASIC");
            break;
            case 1:  exports.setValue("COMP_LEVEL", "MEDIUM");
            break;
            case 2:  exports.setValue("COMP_LEVEL", "DETAIL");
            /* other level values are left unset */
            }
        }

        if (exports.isActive("COMP_TRACE_LEVEL")) {
            switch (ConfMonitor.getComponentTraceLevel()) {
            case 0:  exports.setValue("COMP_TRACE_LEVEL", "BASIC");
            break;
            case 1:  exports.setValue("COMP_TRACE_LEVEL", "MEDIUM");
            break;
            case 2:  exports.setValue("COMP_TRACE_LEVEL", "DETAIL");
            /* other level values are left unset */
            }
        }
        if(exports.isActive("VMC_THREADS_OVERVIEW")) {
            if(OverviewMonitor.isVmThreadMonitoringActive())
                exports.setValue("VMC_THREADS_OVERVIEW", 'X');
            else
                exports.setValue("VMC_THREADS_OVERVIEW", ' ');
        }
        if (exports.isActive("CONDENSED_DATA_SIZE")) {
            exports.setValue("CONDENSED_DATA_SIZE", ConfMonitor.getJarmCondensedDataSize());
        }
        // The _F exports carry the same size as the plain export, passed through
        // Formatter.formatMem.
        if (exports.isActive("CONDENSED_DATA_SIZE_F")) {
            exports.setValue("CONDENSED_DATA_SIZE_F", Formatter.formatMem(ConfMonitor.getJarmCondensedDataSize()));
        }
        if (exports.isActive("UNCONDENSED_DATA_SIZE")) {
            exports.setValue("UNCONDENSED_DATA_SIZE", ConfMonitor.getJarmCollectedDataSize());
        }
        if (exports.isActive("UNCONDENSED_DATA_SIZE_F")) {
            exports.setValue("UNCONDENSED_DATA_SIZE_F", Formatter.formatMem(ConfMonitor.getJarmCollectedDataSize()));
        }
        if (exports.isActive("TOPREQ_DATA_SIZE")) {
            exports.setValue("TOPREQ_DATA_SIZE", ConfMonitor.getJarmTopRequestsSize());
        }
        if (exports.isActive("TOPREQ_DATA_SIZE_F")) {
            exports.setValue("TOPREQ_DATA_SIZE_F", Formatter.formatMem(ConfMonitor.getJarmTopRequestsSize()));
        }
        // Read after setProperties, so the tables reflect the values this call just applied.
        props = ConfMonitor.getProperties();
        if(exports.isActive("SWITCH_TAB")) {
            switch_tab = exports.getTable("SWITCH_TAB");
            // Clearing first keeps repeated calls from piling up rows.
            switch_tab.clear();
            // The second argument is written unchanged to the DESCR column as a code string.
            addSwitch("jarm/switch", "101");
            addSwitch("jarm/tracemode/switch", "102");
            addSwitch("jarm/instrumentation/check", "103");
            addSwitch("jarm/comp/properties/set/switch", "104");
            addSwitch("jarm/comp/properties/get/switch", "105");
            addSwitch("jarm/jts/vmoverview", "106");
            addSwitch("jarm/jts/condensing/overview", "107");
        }
        if(exports.isActive("NUMERIC_TAB")) {
            numeric_tab = exports.getTable("NUMERIC_TAB");
            numeric_tab.clear();
            addNum("jarm/maxreqcomplow", "108");
            addNum("jarm/maxreqcomphigh", "109");
            addNum("jarm/jts/condensing/memsize", "110");
            // The maxtopreqsize row is added only when IConfMonitor declares a field named
            // KEYNRREQTOPS, which is checked through reflection.
            if (checkClassFieldAvailable(IConfMonitor.class, "KEYNRREQTOPS")) {
                addNum("jarm/jts/maxtopreqsize", "114");
            }
        }

        if(exports.isActive("LEVEL_TAB")) {
            level_tab = exports.getTable("LEVEL_TAB");
            level_tab.clear();
            addLevel("jarm/comp/trace/level", "111");
            addLevel("jarm/log/level", "112");
            addLevel("jarm/comp/level", "113");
        }
    }

    public void init(HandlerContext context) throws HandlerAbortException {
        fctModuleName = context.getFunctionModuleName();
        if(LOC.beLogged(300))
            LOC.infoT("Initialized FM <" + fctModuleName + '>');
    }


    public void destroy() {
        if(LOC.beLogged(300))
            LOC.infoT("Handler for FM <" + fctModuleName + "> destroyed!");
    }

    private void addSwitch(String key, String description) {
        // The key must be present in props, since its value is uppercased before it is stored,
        // e.g. "true" becomes "TRUE".
        String value = props.getProperty(key);
        switch_tab.appendRow();
        switch_tab.setValue("PROPERTY", key);
        switch_tab.setValue("SWITCH", value.toUpperCase());
        switch_tab.setValue("DESCR", description);
    }

    private void addNum(String key, String description) {
        // The value is copied as the string held in props, with no conversion or trimming.
        String value = props.getProperty(key);
        numeric_tab.appendRow();
        numeric_tab.setValue("PROPERTY", key);
        numeric_tab.setValue("NUM_VALUE", value);
        numeric_tab.setValue("DESCR", description);
    }

    private void addLevel(String key, String description) {
        String value = props.getProperty(key);
        level_tab.appendRow();
        level_tab.setValue("PROPERTY", key);
        // Turns the stored digit back into a level name; any value other than "0", "1" or "2"
        // leaves JARM_LEVEL empty on the new row.
        if (value.equals("0"))
            level_tab.setValue("JARM_LEVEL", "BASIC");
        else if (value.equals("1"))
            level_tab.setValue("JARM_LEVEL", "MEDIUM");
        else if (value.equals("2"))
            level_tab.setValue("JARM_LEVEL", "DETAIL");
        level_tab.setValue("DESCR", description);
    }

    /**
     *  Checks if the given field of the given class is declared
     */
    private boolean checkClassFieldAvailable(final Class clazz, final String fieldName) {
        // The lookup runs inside doPrivileged, so it uses this code's own permissions.
        // getDeclaredField sees only fields declared directly on the class, not inherited ones.
        // The name is trimmed first, and any exception, such as a missing field or a security
        // refusal, gives false.
        return ((Boolean)AccessController.doPrivileged ( 
                new PrivilegedAction() {
                    public Object run() {
                        try {
                            clazz.getDeclaredField(fieldName.trim());
                        } catch (Exception e) {
                            return Boolean.FALSE;
                        }
                        return Boolean.TRUE;
                    }
                }
        )).booleanValue();

    }
}
