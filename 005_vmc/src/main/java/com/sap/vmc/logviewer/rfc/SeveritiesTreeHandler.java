package com.sap.vmc.logviewer.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.logging.Category;
import com.sap.vmc.logging.Location;
import com.sap.vmc.logging.LogController;
import com.sap.vmc.logging.LoggingService;
import com.sap.vmc.logging.LoggingServiceFactory;
import com.sap.vmc.logging.Severity;
import com.sap.vmc.util.rfc.AdminABAPSecurity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * RFC handler to administer effective log controller severities
 * and return the resulting severity tree.
 * <p>
 * The tree of log controllers is returned with the columns
 * NODE_KEY (unique ID), RELATKEY (parent ID, "" for top level keys),
 * ITEM_TEXT (display name), FULL_NAME (full log controller name) and
 * SEVERITY (current effective severity as an integer).
 * <p>
 * With log controller names returned by the VMC logging service, a name
 * hierarchy is built: every parent name (split off at "/" for categories
 * and at "." for locations) becomes a node of its own, up to the root.
 */
public class SeveritiesTreeHandler implements Handler {

    // parameters of JCo function modules
    protected static final String PARAM_LT_LC = "LOG_CONTROLLER";
    protected static final String PARAM_LT_SEV = "SEVERITY";
    protected static final String PARAM_LT_FCODE = "FCODE"; // function code to trigger functionality

    // function codes or refresh option in the parameter PARAM_LT_FCODE
    protected static final String PARAM_FC_SET = "S";
    protected static final String PARAM_FC_RESET = "R";
    protected static final String PARAM_FC_REFRESH = "";

    // trace location of this handler
    private Location loc;

    /**
     * Initialize the trace location.
     */
    public void init(HandlerContext context)
                throws HandlerAbortException {

         // trace file location for logging info
        loc = Location.getLocation(this.getClass().getName());
    }

    /**
     * No RFC-specific memory to be freed.
     */
    public void destroy() {
    }

    /**
     * Handle an RFC call to get and possibly set log controller severities, derive
     * the corresponding tree structure and return to the RFC caller.
    */
    public void handleRequest(Call functionCall) throws AbapException,
                HandlerAbortException {
        // The trace level is read once, so the entering and exiting records stay paired.
        boolean path = loc.bePath();
        if (path) {
                loc.entering("handleRequest()");
        }

        // The privilege check runs before any parameter is read. A caller without the privilege
        // gets neither a change nor a filled result table.
        if (!AdminABAPSecurity.hasRunPrivilege(this.getClass().getName())) {

            // no run permission, do nothing!
            return;
        }

        // which outside (ABAP) function was called
        JCoFunction currentCall = functionCall.getCallDescription();

        if (path) {
            if (currentCall != null) {
                loc.pathT("called by ABAP function " +
                                currentCall.getName());
            } else {
                loc.pathT("calling JCoFunction is NULL!");
            }
        }
        JCoParameterList imports = currentCall.getImportParameterList();
        if (imports == null) {
            if (path) {
                loc.pathT("JCoParameterList imports is NULL!");
            }
        } else {
            if (path) {
                 loc.pathT("Got imports parameter list.");
            }
            // handle target log controller and severity, using the passed
            // function code
            handleChangeRequest(imports);
        }

        // get the parameter lists
        JCoParameterList exports = currentCall.getExportParameterList();
        // The change is applied before the tree is read, so the returned severities already
        // include it.
        if (exports == null) {
            loc.pathT("JCoParameterList exports is NULL!");
        } else {
            loc.pathT("Got exports parameter list.");

            // Access the table IF_RESULT that will contain the
            // configured log controllers with effective severities
            JCoTable resultTable = exports.getTable("IF_RESULT");
            // The table is cleared so that rows from an earlier fill are not returned along with
            // the new ones.
            resultTable.clear();
            getSeveritiesTree(resultTable);
        }
        if (path) {
                loc.exiting("handleRequest()");
        }
    }

    /**
     * Applies a set or reset to the one named log controller. Any rejected or unknown request is
     * only logged and never stops the tree export.
     */
    private void handleChangeRequest(JCoParameterList imports) {

        boolean path = loc.bePath();
        // various imports to describe log controller and severity to
        // set, different actions may be called according to passed
        // function code
        String paramLTFcode = imports.getString(PARAM_LT_FCODE);

        // Only an empty code means refresh. A null code falls through to the error branch below
        // and changes nothing.
        if (paramLTFcode != null && paramLTFcode.equalsIgnoreCase(PARAM_FC_REFRESH)) {

            // nothing to be done!
            return;
        }

        String paramLTLogCtrl = imports.getString(PARAM_LT_LC);
        // The severity is read for every function code but used only when setting.
        int paramLTSev        = imports.getInt(PARAM_LT_SEV);
        boolean paramLTSet      = false;
        boolean paramLTReset    = false;

        if (paramLTFcode != null) {
            if (paramLTFcode.equalsIgnoreCase(PARAM_FC_RESET)) {
                 paramLTReset = true;
            } else if (paramLTFcode.equalsIgnoreCase(PARAM_FC_SET)) {
                paramLTSet = true;
            }
        }
        // A null name becomes the empty string, which does not start with "/" and so resolves as a
        // location.
        paramLTLogCtrl = (paramLTLogCtrl == null) ? "" : paramLTLogCtrl.trim();

        // first character indicates category vs. location
        Object o =
            paramLTLogCtrl.startsWith("/") ?
                (Object) Category.getCategory(paramLTLogCtrl) :
                (Object) Location.getLocation(paramLTLogCtrl);

        // Reset is checked first; at most one flag can be true because the two codes differ.
        if (paramLTReset) {
            if (path) {
                loc.pathT("Resetting effective severity of log controller " +
                     paramLTLogCtrl);
            }
             // reset all severity settings for the passed log controller
             ((LogController) o).resetAll();
        } else if (paramLTSet) {
            if (path) {
                 loc.pathT("Setting effective severity of log controller " +
                        paramLTLogCtrl);
            }
            // set the effective severity for the passed log controller
            try {
                ((LogController) o).setEffectiveSeverity(paramLTSev);
            } catch (IllegalArgumentException ex) {
                if (path) {
                    loc.catching(ex);
                }
                // A rejected severity is logged as an error whatever the trace level. The tree is
                // still exported afterwards.
                loc.errorT("Exception while setting effective severity for log controller " +
                        paramLTLogCtrl + " to " + Severity.toString(paramLTSev));
            }
        } else {

            // no valid function code passed!
            loc.errorT("Illegal function code <" + paramLTFcode + ">!");
        }
     }

    /**
     * Find all configured log controllers together with their current
     * effective severity values.
     * @param resultTable Exported result table with five columns.
     */
    private void getSeveritiesTree(JCoTable resultTable) {

        loc.entering("getSeveritiesTree()");

        // get the log names from the central logging service
        // in a more or less opportunistic manner. A newer method in the
        // logging service returns a complete log list that includes used
        // but not configured logs. To be able to be portable with
        // implementations of the logging service lacking it, the new
        // method is only called when it is present.
        LoggingService logging = LoggingServiceFactory.getInstance();
        boolean hasUsedLogNamesMethod = false;

        try {
         // The null parameter type array makes this a lookup of the no-argument method on the
         // runtime class.
         logging.getClass().getMethod("getUsedLogNames", (Class[]) null);
         hasUsedLogNamesMethod = true;
        } catch (SecurityException e) {
         loc.catching(e);
        } catch (NoSuchMethodException e) {
         loc.catching(e);
        }

        // Configured names are the fallback when the used-names method is absent.
        String[] configuredLogs = logging.getLogicalLogNames();

        // all logs (configured, used indirectly, used explicitely)
        String[] usedLogs = configuredLogs;

        if (hasUsedLogNamesMethod) {
         usedLogs = logging.getUsedLogNames();
        }


        // transform into tree node structure
        Arrays.sort(usedLogs);
        HashMap tuplesMap = new HashMap(); // full names mapped to name tuples

        // When no parent has to be added, the sort above already gives the final row order.
        for (int i = 0; i < usedLogs.length; i++) {
         addLogNames(tuplesMap, usedLogs[i]);
        }

        // Generated parents make the map larger than the list. The rows are then rebuilt from the
        // map keys and sorted again, so every parent sorts before its children.
        if (tuplesMap.size() > usedLogs.length) {
            // added parent logs that had not been listed
            usedLogs = new String[tuplesMap.size()];
            Iterator names = tuplesMap.keySet().iterator();
            int i = 0;

            while (names.hasNext()) {
                usedLogs[i] = (String) names.next();
                i++;
            }
            Arrays.sort(usedLogs);
        }

        // helper data structure to associate a new node key with every
        // log and to determine node keys from with the structure
        // full names mapped to node keys
        HashMap logToNodeMap = new HashMap();
        // Node keys run Log0, Log1, ... in sorted name order.
        int nodeKeyID = -1;

        // build output table with all logs and their hierarchy
        for (int i = 0; i < usedLogs.length; i++) {

            String[] tuple = (String[]) tuplesMap.get(usedLogs[i]);
            String nodeKey = "Log" + (++nodeKeyID);
            String fullParent = tuple[0];
            String displayName = tuple[1];
            String fullName = tuple[2];
            // The severity is queried for every row, including intermediate nodes generated only
            // by splitting names.
            int effSeverity = getEffectiveSeverity(fullName);
            logToNodeMap.put(fullName, nodeKey);

            String parentKey = "";

            // A parent name is always a prefix of the child name, so its row and key come earlier
            // in the sorted list.
            if (fullParent != null) {

                 // Parent is actually always first!
                parentKey = (String) logToNodeMap.get(fullParent);
            }

            resultTable.appendRow();

            resultTable.setValue("NODE_KEY", nodeKey);   // unique tree key
            resultTable.setValue("RELATKEY", parentKey); // parent tree key
            resultTable.setValue("ITEM_TEXT", displayName);  // display name
            resultTable.setValue("FULL_NAME", fullName); // full category or location name
            // SEVERITY carries the effective severity as a plain integer.
            resultTable.setValue("SEVERITY", effSeverity); // current effective severity value
        }

        loc.exiting("getSeveritiesTree()");
    }

    /**
     * Generate the hierarchy of logical names from a configured log controller
     * hierarchy. This includes the automatic generation of intermediate nodes
     * with no configured log controller.
     * @param tuplesMap Map storing each full name (key) together with a tuple of
     * parent name, display name and full name (value).
     * @param name The logical name of the (new) child.
     */
    private void addLogNames(HashMap tuplesMap, String name) {

        // Skips a parent already reached through another child, and any name listed twice.
        if (tuplesMap.containsKey(name)) {

            // name completely processed
            return;
        }

        // Slot 2 holds the full name; the split fills slot 0 (parent) and slot 1 (display name).
        String[] tuple = new String[3];
        tuple[2] = name;

        // split the child's name for virtual intermediate parent nodes
        LogRFCUtils.splitParentAndChildName(name, tuple);

        // Recursion adds every missing ancestor up to the root, whose parent is null.
        if (tuple[0] != null) {

            // process the parents first
            addLogNames(tuplesMap, tuple[0]);
        }

        tuplesMap.put(name, tuple);
    }


    /**
     * Determine the effective severity for a named log controller.
     * @param name The name of a log controller.
     * @return The effective severity value as an integer.
     */
    private int getEffectiveSeverity(String name) {

        // The same "/" rule as in the split decides category versus location.
        if (name.startsWith("/")) {

            Category cat = Category.getCategory(name);
            return cat.getEffectiveSeverity();
        } else {

            // This local variable shadows the trace location field only within this branch.
            Location loc = Location.getLocation(name);
            return loc.getEffectiveSeverity();
        }
    }
}
