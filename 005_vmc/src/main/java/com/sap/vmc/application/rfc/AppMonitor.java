/*
 * Exposes application manager state to ABAP callers through RFC handlers, and lets a caller
 * trigger a repository refresh. Each nested handler extends AbstractHandler. Each declares its
 * function NAME and parameter names, and fills export parameters in handleRequest. All handlers
 * share the static msAppManager and the private fill helpers below, which write activations as
 * four columns (id, name, code source URL, formatted time stamp) and activation groups as two
 * columns (id, session id). A helper given a JCoTable writes into its current row, so callers
 * append a row before each call.
 */
package com.sap.vmc.application.rfc;

import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.application.admin.Activation;
import com.sap.vmc.application.admin.ActivationGroup;
import com.sap.vmc.application.admin.AppManager;
import com.sap.vmc.application.admin.AppManagerFactory;
import com.sap.vmc.application.admin.Resources;
import com.sap.vmc.classload.Binding;
import com.sap.vmc.classload.TypedName;
import com.sap.vmc.util.rfc.AbstractHandler;
import com.sap.vmc.util.rfc.AdminABAPSecurity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

/**
 * ABAP wrappers for {@link AppManager} functions. 
 */
public class AppMonitor {

    /**
     * No privilege check.
     */
    public static class Refresh extends AbstractHandler {
        public static final String NAME = "SVMCRT_ADMIN_APP_REFRESH";
        public static final String[] IMPORTS = {"URL"};
        protected void handleRequest(JCoParameterList imports, JCoParameterList exports) {
            // Passes the URL import straight to refreshRepositories and exports nothing; unlike
            // the other handlers, it makes no privilege check.
            msAppManager.refreshRepositories(imports.getString(IMPORTS[0]));
        }
    }
    
    public static class ManagerInfo extends AbstractHandler {
        public static final String NAME = "SVMCRT_ADMIN_APP_MANAGER_INFO";
        public static final String[] EXPORTS = {"ACTIVATIONS", "ACTIVATION_GROUPS", "STAMP_BARRIER"};
        protected void handleRequest(JCoParameterList imports, JCoParameterList exports) {
            // With no export list there is nothing to fill, so the handler returns before doing
            // the privilege check.
            if (exports == null) {
                return;
            }
            
            // A caller without run privilege gets an ordinary return with every export left
            // unfilled, not an error.
            if (!AdminABAPSecurity.hasRunPrivilege(getClass().getName())) {
                return;
            }
            
            if (isActive(exports, EXPORTS[0])) {
                JCoTable actsTable = exports.getTable(EXPORTS[0]);
                
                if (actsTable != null) {
                    // The activations are copied into a list so they can be sorted by name with
                    // String.compareTo. That ordering is case-sensitive, so "Zeta" sorts before
                    // "alpha".
                    ArrayList acts = Collections.list(msAppManager.enumActivations(false));
                    Collections.sort(acts, new Comparator() {
                        public int compare(Object obj1, Object obj2) {
                            Activation act1 = (Activation) obj1;
                            Activation act2 = (Activation) obj2;
                            
                            return act1.getName().compareTo(act2.getName());
                        }
                    });
                    Enumeration actsEnum = Collections.enumeration(acts);
                    
                    fillActivationsTable(actsTable, actsEnum);
                }
            }
            
            if (isActive(exports, EXPORTS[1])) {
                JCoTable actGrpsTable = exports.getTable(EXPORTS[1]);
                
                if (actGrpsTable != null) {
                    fillActivationGroupsTable(actGrpsTable, msAppManager.enumActivationGroups());
                }
            }
            
            if (isActive(exports, EXPORTS[2])) {
                // The barrier starts at the current time and is lowered to the smallest non-zero
                // stamp among the activations from enumActivations(true). For example, with stamps
                // 0, 1700 and 1500 and a current time of 2000, the result is 1500. If no
                // activation carries a stamp, the current time is exported.
                long stampBarrier = System.currentTimeMillis();
                Enumeration e = msAppManager.enumActivations(true);
                
                while (e.hasMoreElements()) {
                    Activation activation =  (Activation) e.nextElement();
                    long stamp = hackTimeStampFromURL(activation.getCodeSourceURL().toString());
                    
                    // A stamp of 0 means the URL had no usable time stamp, so it must not pull the
                    // barrier down to zero.
                    if ((stamp != 0) && (stamp < stampBarrier)) {
                        stampBarrier = stamp;
                    }
                }
                
                // The barrier is exported as a decimal string of epoch milliseconds.
                exports.setValue(EXPORTS[2], Long.toString(stampBarrier));
            }
        }
    }

    public static class ActivationInfo extends AbstractHandler {
        public static final String NAME = "SVMCRT_ADMIN_APP_ACTIVATN_INFO";
        public static final String[] IMPORTS = {"ID"};
        public static final String[] EXPORTS = {"ACTIVATION", "IS_OBSOLETE", "BINDINGS", "RESOURCES", "ACTIVATION_GROUPS", "OBSOLETE_VERSIONS"};
        protected void handleRequest(JCoParameterList imports, JCoParameterList exports) {
            if (exports == null) {
                return;
            }
            
            if (!AdminABAPSecurity.hasRunPrivilege(getClass().getName())) {
                return;
            }

            final String id = imports.getString(IMPORTS[0]);
            final Activation activation = msAppManager.getActivation(id);
            
            // An unknown ID ends the call with every export unfilled.
            if (activation == null) {
                return;
            }

            if (isActive(exports, EXPORTS[0])) {
                JCoStructure act = exports.getStructure(EXPORTS[0]);
                
                fillActivationRecord(act, activation);
            }
            
            if (isActive(exports, EXPORTS[1])) {
                // The boolean is exported as 1 or 0.
                exports.setValue(EXPORTS[1], activation.isObsolete() ? 1 : 0);
            }
            
            if (isActive(exports, EXPORTS[2])) {
                JCoTable table = exports.getTable(EXPORTS[2]);
                
                if (table != null) {
                    // The table is cleared before rows are appended, so rows left over from
                    // earlier content are not mixed in.
                    table.clear();
                    
                    if (activation != null) {
                        Map bindings = activation.getBindings();
                        
                        if (bindings != null) {
                            Iterator it = bindings.entrySet().iterator();
                            
                            while (it.hasNext()) {
                                Map.Entry entry = (Map.Entry) it.next();
                                
                                table.appendRow();
                                // Column 0 holds the binding key's string form, and column 1 holds
                                // its value, written as "<NULL>" when the map holds null.
                                table.setValue(0, entry.getKey().toString());
                                table.setValue(1, getBindingAsString((Binding.Value) entry.getValue()));
                            }
                        }
                    }
                }
            }
            
            if (isActive(exports, EXPORTS[3])) {
                JCoTable rsrcsTable = exports.getTable(EXPORTS[3]);
                
                if (rsrcsTable != null) {
                    rsrcsTable.clear();
                    
                    if (activation != null) {
                        final Resources resources = activation.getResources();
                        
                        // The resource entries are walked inside executeLocked, so the whole table
                        // is filled while the resources lock is held.
                        resources.getLock().executeLocked(new Runnable() {
                            public void run() {
                                Enumeration e = resources.enumResourceEntries();
                                
                                while (e.hasMoreElements()) {
                                    TypedName key = ((Resources.Entry) e.nextElement()).getKey();
                                    
                                    rsrcsTable.appendRow();
                                    // Column 0 gets the entry key's type and column 1 gets its
                                    // name.
                                    rsrcsTable.setValue(0, key.type);
                                    rsrcsTable.setValue(1, key.name);
                                }
                            }
                        });
                    }
                }
            }
            
            if (isActive(exports, EXPORTS[4])) {
                JCoTable actGrpsTable = exports.getTable(EXPORTS[4]);
                
                if (actGrpsTable != null) {
                    actGrpsTable.clear();
                    
                    String name = activation.getName();
                    Enumeration actGrpsEnum = msAppManager.enumActivationGroups();
                    
                    while (actGrpsEnum.hasMoreElements()) {
                        ActivationGroup actGroup = (ActivationGroup) actGrpsEnum.nextElement();
                        // A group is listed only when the activation it holds under this name has
                        // exactly the requested ID. A group holding another version of the same
                        // name is skipped.
                        Activation actInGroup = actGroup.getActivation(name);
                        
                        if ((actInGroup != null) && actInGroup.getId().equals(id)) {
                            // The row is appended before fillActivationGroupRecord, because that
                            // helper writes into the table's current row.
                            actGrpsTable.appendRow();
                            fillActivationGroupRecord(actGrpsTable, actGroup);
                        }
                    }
                }
            }
            
            if (isActive(exports, EXPORTS[5])) {
                JCoTable actsTable = exports.getTable(EXPORTS[5]);
                
                if (actsTable != null) {
                    actsTable.clear();
                    
                    // All activations sharing this activation's name are enumerated. The first
                    // element is dropped and the rest are exported as obsolete versions. If the
                    // enumeration is empty, the table stays cleared.
                    Enumeration actsEnum = msAppManager.enumActivations(activation.getName());
                    
                    if (actsEnum.hasMoreElements()) {
                        actsEnum.nextElement(); // Skip self
                        fillActivationsTable(actsTable, actsEnum);
                    }
                }
            }
        }
    }

    public static class ActivationGroupInfo extends AbstractHandler {
        public static final String NAME = "SVMCRT_ADMIN_APP_ACTGROUP_INFO";
        public static final String[] IMPORTS = {"ID"};
        public static final String[] EXPORTS = {"ACTIVATION_GROUP", "ACTIVATIONS"};
        protected void handleRequest(JCoParameterList imports, JCoParameterList exports) {
            if (exports == null) {
                return;
            }
            
            if (!AdminABAPSecurity.hasRunPrivilege(getClass().getName())) {
                return;
            }

            final String id = imports.getString(IMPORTS[0]);            
            // An unknown group ID returns with every export unfilled.
            final ActivationGroup actGroup = msAppManager.getActivationGroup(id);
            
            if (actGroup == null) {
                return;
            }
            
            if (isActive(exports, EXPORTS[0])) {
                final JCoStructure actGrp = exports.getStructure(EXPORTS[0]);
                
                fillActivationGroupRecord(actGrp, actGroup);
            }
            
            if (isActive(exports, EXPORTS[1])) {
                final JCoTable actsTable = exports.getTable(EXPORTS[1]); 
                
                if (actsTable != null) {
                    actsTable.clear();
                    // fillActivationsTable clears the table again itself, and then writes one row
                    // per activation in the group.
                    fillActivationsTable(actsTable, actGroup.enumActivations());
                }
            }
        }
    }

    /**
     * Retrieve the AppManager singleton instance. 
     */
    private static final AppManager msAppManager = AppManagerFactory.getInstance();

    /**
     * SimpleDateFormat is not thread-safe, so every use goes through the synchronized block in
     * fillActivationRecord. For example, a time might be formatted as "2020/01/31 13:05:00".
     */
    private static final SimpleDateFormat msDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    
    /**
     * Writes columns 0 to 3 of a structure or of a table's current row. A null activation yields
     * four empty strings, so the row never holds stale values.
     */
    private static void fillActivationRecord(JCoRecord record, Activation activation) {
        if (activation == null) {
            record.setValue(0, "");
            record.setValue(1, "");
            record.setValue(2, "");
            record.setValue(3, "");
        } else {
            record.setValue(0, activation.getId());
            record.setValue(1, activation.getName());

            String csUrl = activation.getCodeSourceURL().toString();
            
            record.setValue(2, csUrl);

            // The stamp is taken from the code source URL. A stamp of 0 or below leaves column 3
            // empty instead of formatting it as a date.
            long stamp = hackTimeStampFromURL(csUrl);
            
            synchronized (msDateFormat) {
                record.setValue(3, (stamp <= 0) ? "" : msDateFormat.format(new Date(stamp)));
            }
        }
    }
    
    /**
     * Clears the table, then appends and fills one row per element, consuming the caller's
     * enumeration. An empty enumeration leaves an empty table.
     */
    private static void fillActivationsTable(JCoTable table, Enumeration enumeration) {
        table.clear();
        
        while (enumeration.hasMoreElements()) {
            table.appendRow();
            fillActivationRecord(table, (Activation) enumeration.nextElement());
        }
    }
    
    /**
     * Writes the group ID to column 0 and the session ID to column 1, or two empty strings when
     * the group is null.
     */
    private static void fillActivationGroupRecord(JCoRecord record, ActivationGroup activationGroup) {
        if (activationGroup == null) {
            record.setValue(0, "");
            record.setValue(1, "");
        } else {
            record.setValue(0, activationGroup.getId());
            record.setValue(1, activationGroup.getSessionId());
        }
    }

    private static void fillActivationGroupsTable(JCoTable table, Enumeration enumeration) {
        table.clear();
        
        while (enumeration.hasMoreElements()) {
            table.appendRow();
            fillActivationGroupRecord(table, (ActivationGroup) enumeration.nextElement());
        }
    }
    
    /**
     * Only URLs starting with "vmcdb:" are examined. The last "?ts=" is found case-insensitively,
     * and everything after it is parsed as a long. For example, "vmcdb:app?TS=1500" gives 1500. A
     * URL without the marker, or with a value of zero or below, gives 0.
     */
    private static long hackTimeStampFromURL(String url) {
        if (url.startsWith("vmcdb:")) {
            int i = url.toLowerCase().lastIndexOf("?ts=");
            
            if (i > 0) {
                // The text after the marker must be a plain number. Anything else makes
                // Long.parseLong throw a NumberFormatException, which propagates to the handler.
                long t = Long.parseLong(url.substring(i + 4));                   
            
                if (t > 0) {
                    return t;
                }
            }
        }
        
        return 0;
    }
    
    private static String getBindingAsString(Binding.Value val) {
        // A null binding value is shown as the literal "<NULL>", so it can be told apart from a
        // value whose string form is empty.
        return (val == null) ? "<NULL>" : val.toString();
    }
}
