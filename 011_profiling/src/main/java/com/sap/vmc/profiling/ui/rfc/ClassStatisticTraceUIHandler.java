package com.sap.vmc.profiling.ui.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.logging.Location;
import com.sap.vmc.profiling.store.ClassStatisticTraceEvaluation;
import com.sap.vmc.profiling.store.ClassStatisticTraceEvaluation.ClassInfo;
import com.sap.vmc.profiling.store.ClassStatisticTraceEvaluation.GcData;
import com.sap.vmc.profiling.store.ClassStatisticTraceEvaluation.GcInfo;
import com.sap.vmc.profiling.store.ClassStatisticTraceEvaluation.Vm;
import com.sap.vmc.profiling.store.ProfilingSession;

import java.io.IOException;
import java.util.List;

/**
 * This is the RFC handler. It handles the incoming RFC call.
 */
public class ClassStatisticTraceUIHandler implements Handler {
    
    // ------ Constants ------
    
    // RFC import parameters
    private static final String IMP_PROF_SESSION_DIR = "SESSION_DIR"; // Profiling session directory
    private static final String IMP_PROF_VM_ID = "VM_INDEX"; // Id of VM
    private static final String IMP_PROF_GC_ID = "GC_INDEX"; // Id of GC of VM
    private static final String IMP_PROF_SPLIT_AGE = "SPLIT_AGE"; // Age for splitting up AGE_TABLE
    private static final String IMP_SORT = "SORT"; // Column numbers for sorting
    private static final String IMP_LIMIT = "LIMIT"; // Limits the number of rows of the result table
    
    // RFC export parameters
    private static final String EXP_CLASS_LIST = "CLASS_LIST"; // Resulting classes
    
    // RFC exported results
    private static final String RES_CLASS_NAME       = "CLASS_NAME"; // Class name
    private static final String RES_YOUNG_COUNT      = "YOUNG_COUNT"; // Nr of objects (young)
    private static final String RES_YOUNG_NET_SIZE   = "YOUNG_NET_SIZE"; // net size (young)
    private static final String RES_YOUNG_GROSS_SIZE = "YOUNG_GROSS_SIZE"; // gross size (young)
    private static final String RES_OLD_COUNT        = "OLD_COUNT"; // Nr of objects (old)
    private static final String RES_OLD_NET_SIZE     = "OLD_NET_SIZE"; // net size (old)
    private static final String RES_OLD_GROSS_SIZE   = "OLD_GROSS_SIZE"; // gross size (old)
    private static final String RES_TOTAL_COUNT      = "TOTAL_COUNT"; // Nr of objects (total)
    private static final String RES_TOTAL_NET_SIZE   = "TOTAL_NET_SIZE"; // net size (total)
    private static final String RES_TOTAL_GROSS_SIZE = "TOTAL_GROSS_SIZE"; // gross size (total)
    
    // ------ Members ------
    
    private Location loc;
    
    // ------ Constructors ------

    /**
     * Constructor without any argument.
     */
    public ClassStatisticTraceUIHandler() {
        loc = Location.getLocation(this);
    }

    // ------ Implemented interface methods ------

    /**
     * Initialize, nothing to do in our case
     * @param context The context of this handler
     * @see com.sap.vmc.RFCContainer.Handler#init(com.sap.vmc.RFCContainer.HandlerContext)
     */
    public void init(HandlerContext context) throws HandlerAbortException {
    }

    /**
     * Destroy, nothing to do in our case
     * @see com.sap.vmc.RFCContainer.Handler#destroy()
     */
    public void destroy() {
    }

    /**
     * Handle rfc request to a function module by JCo.
     * @param functionCall Abstraction of the incoming request.
     * @throws AbapException, HandlerAbortException
     * @see com.sap.vmc.RFCContainer.Handler#handleRequest(com.sap.vmc.RFCContainer.Call)
     */
    public void handleRequest(Call functionCall) throws AbapException, HandlerAbortException {
        // Debug output is only considered when path tracing is on, so enabling debug level alone
        // logs nothing in this handler.
        boolean path = loc.bePath();
        boolean debug = path && loc.beDebug();
        if(path)loc.entering("handleRequest");
        JCoParameterList imports = functionCall.getCallDescription().getImportParameterList();
        JCoParameterList exports = functionCall.getCallDescription().getExportParameterList();
        
        // The export table is fetched first, and rows are only appended by fillResultTable, so
        // every early exit below returns without adding rows.
        JCoTable result = exports.getTable(EXP_CLASS_LIST);
        
        // Read import parameters
        
        // Directory containing profiling files
        String sessionDir = imports.getString(IMP_PROF_SESSION_DIR);
        // A missing SESSION_DIR fails the call at once, with a message naming the parameter,
        // before any file is touched.
        if (sessionDir == null) {
            throw new NullPointerException("SESSION_DIR=null");
        }
        if(debug)loc.debugT("evaluating profiling session in dir \""+sessionDir+"\"");
        
        ProfilingSession pSession = new ProfilingSession(sessionDir);
        
        // selection by index
        int vmIndex = imports.getInt(IMP_PROF_VM_ID);
        int gcIndex = imports.getInt(IMP_PROF_GC_ID);
        
        // used for splitting into young and old objects
        int splitAge = imports.getInt(IMP_PROF_SPLIT_AGE);
        
        // Sorting
        int[] sort = new int[0];
        JCoTable sortTab = imports.getTable(IMP_SORT);
        if (sortTab != null) {
            sort = new int[sortTab.getNumRows()];
            for (int i=0; i < sort.length; i++) {
                // Column 0 of the current row is read and nextRow moves to the next one, so the
                // sort array keeps the row order of SORT.
                sort[i] = sortTab.getInt(0);
                sortTab.nextRow();
            }
        }
        
        // Limit
        int limit = imports.getInt(IMP_LIMIT);
        
        // -------
        
        try {
            ClassStatisticTraceEvaluation eval = ClassStatisticTraceEvaluation.evaluate(pSession);
            
            // Get requested Vm
            Vm vm = getRequestedVm(eval, vmIndex);
            // VM_INDEX is matched against the VM's unique id, not its position in the list. No
            // match means no rows and no error.
            if (vm != null) {
                if(path)loc.pathT("Getting class statistics info for VM "+vmIndex+", GC "+gcIndex);
                // get GC
                if (vm.gcs.size() > gcIndex) {
                    GcInfo gcInfo = (GcInfo) vm.gcs.get(gcIndex);
                    GcData gc = ClassStatisticTraceEvaluation.getGcData(pSession, vm.id, gcInfo.number);
                    
                    // split
                    int separateAge = gc.separate(splitAge);
                    if (debug) {
                        loc.debugT("Splitting at age "+separateAge+" (requested "+splitAge+")");
                    }
                    
                    fillResultTable(gc, result, limit, sort);
                } else if (debug) {
                    loc.debugT("No GC with this index for this VM");
                }
            }
            
        } catch (IOException ex) {
            loc.catching(ex);
            loc.errorT("Could not evaluate ClassStatisticsTrace of profiling session "+pSession.getDirectory());
            ex.printStackTrace();
        }
        if(path)loc.exiting("handleRequest");
    }

    /**
     * Fills the result table with the GC data.
     * @param gc           GC data
     * @param result       Result table to fill
     * @param limit        Limit to internal table to obtain only a few resulting entries;
     *                     -1 allows unlimited entries
     * @param sortCriteria Sort order
     */
    private void fillResultTable(GcData gc, JCoTable result, int limit, int[] sortCriteria) {
        // Sort
        if (sortCriteria.length > 0) {
            // Sort by column numbers given in reverse order (less significant columns after more significant ones)
            // Given column numbers can be positive or negative. Negative numbers mean descending order, positive = ascending
            ClassInfo.Sort criteria = new ClassInfo.Sort();
            boolean ascending = true;
            int column = 0;
            // The loop walks from the last entry to the first, so the first SORT entry is handed
            // to criteria.by last. Example: SORT {3, -5} gives by(5, false) and then by(3, true).
            for (int i=sortCriteria.length-1; i >= 0; i--) {
                column = sortCriteria[i];
                // The sign only carries the direction and the absolute value is the column. A 0
                // entry counts as ascending.
                if (column < 0) {
                    ascending = false;
                    column = -column;
                } else {
                    ascending = true;
                }
                criteria.by(column, ascending);
            }
            gc.sort(criteria);
        }
        
        ClassInfo[] classes = gc.getClassInfos();
        
        // Fill result table
        int size = classes.length;
        // Only a positive LIMIT caps the rows; 0 or -1 return all of them. Example: with 120
        // classes, LIMIT 50 gives 50 rows and LIMIT 0 gives all 120.
        if (limit > 0) {
            size = Math.min(size, limit);
        }
        // Rows follow the order of getClassInfos, so the sort above must run before this point.
        for (int i=0; i < size; i++) {
            ClassInfo ci = classes[i];
            result.appendRow();
            result.setValue(RES_CLASS_NAME, ci.classObject.getFullName());
            result.setValue(RES_YOUNG_COUNT, ci.young.getNrOfObjects());
            result.setValue(RES_YOUNG_NET_SIZE, ci.young.getNetSize());
            result.setValue(RES_YOUNG_GROSS_SIZE, ci.young.getGrossSize());
            result.setValue(RES_OLD_COUNT, ci.old.getNrOfObjects());
            result.setValue(RES_OLD_NET_SIZE, ci.old.getNetSize());
            result.setValue(RES_OLD_GROSS_SIZE, ci.old.getGrossSize());
            result.setValue(RES_TOTAL_COUNT, ci.total.getNrOfObjects());
            result.setValue(RES_TOTAL_NET_SIZE, ci.total.getNetSize());
            result.setValue(RES_TOTAL_GROSS_SIZE, ci.total.getGrossSize());
        }
    }

    /**
     * Finds the Vm with index vmIndex.
     * @param eval    Evaluation to search
     * @param vmIndex Unique id of the Vm
     * @return Vm object with index vmIndex, null if this Vm does not exist.
     */
    private Vm getRequestedVm(ClassStatisticTraceEvaluation eval, int vmIndex) {
        // find Vm
        List<Vm> vms = eval.vms;
        // This is a linear search, and the first VM with a matching unique id wins.
        int vmPos = 0;
        for (; vmPos < vms.size(); vmPos++) {
            if (vms.get(vmPos).vmInfo.getVmUniqueId() == vmIndex) {
                return vms.get(vmPos);
            }
        }
        return null;
    }

}
