package com.sap.vmc.profiling.ui.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.logging.Location;
import com.sap.vmc.profiling.MethodLocation;
import com.sap.vmc.profiling.StackTrace;
import com.sap.vmc.profiling.StackTraceIterator;
import com.sap.vmc.profiling.store.ExceptionTraceEvaluation;
import com.sap.vmc.profiling.store.ExceptionTraceEvaluation.ExceptionWrapper;
import com.sap.vmc.profiling.store.ExceptionTraceEvaluation.Numbers;
import com.sap.vmc.profiling.store.ExceptionTraceEvaluation.UniqueLocation;
import com.sap.vmc.profiling.store.ProfilingSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * RFC handler that returns the exception trace data of a profiling session.
 */
public class ExceptionTraceUIHandler implements Handler {
    
    // ------ Constants ------
    
    // RFC import parameters
    private static final String IMP_PROF_SESSION_DIR = "SESSION_DIR"; // Profiling session directory
    /**
     * -1 selects every exception, with one summary row each.
     */
    private static final String IMP_EXC_ID           = "EXC_ID";      // Id of exception to search in the exception table
    /**
     * -1 asks for all callers of the exception; any other value asks for the frames of that one
     * stack.
     */
    private static final String IMP_STACK_ID         = "STACK_ID";    // Id of stack trace for which to evaluate data
    
    // RFC export parameters
    private static final String EXP_EXC_LIST         = "EXC_LIST";    // Caller list of selected exception 
    
    // RFC exported results
    private static final String RES_EXC_ID           = "EXC_ID";      // Exception id
    private static final String RES_EXC_NAME         = "EXC_NAME";    // Exception name
    private static final String RES_EXC_THROW        = "EXC_THROW";   // Number of throwing events
    private static final String RES_EXC_CATCH        = "EXC_CATCH";   // Number of catching events
    private static final String RES_EXC_FINALLY      = "EXC_FINALLY"; // Number of cleaning up events
    private static final String RES_EXC_CLEAR_JNI    = "EXC_CLEAR_JNI"; // Number of clearing events
    private static final String RES_SIZE_THROW       = "SIZE_THROW";  // The sum of the size of the exception objects
    private static final String RES_SIZE_CATCH       = "SIZE_CATCH";  // in the catching events
    private static final String RES_SIZE_FINALLY     = "SIZE_FINALLY"; // in the cleaning up events 
    private static final String RES_SIZE_CLEAR_JNI   = "SIZE_CLEAR_JNI"; // in the clearing events
    private static final String RES_STACK_ID         = "STACK_ID";    // Id of stack trace
    private static final String RES_LOC_COUNT        = "LOC_COUNT";   // How often the corresponding stack caused the event
    
    // ------ Members ------
    
    private Location loc;
    
    // ------ Constructors ------

    /**
     * Constructor without any argument.
     */
    public ExceptionTraceUIHandler() {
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
        boolean path = loc.bePath();
        boolean debug = path && loc.beDebug();
        if(path)loc.entering("handleRequest");
        
        // Read request parameters
        JCoParameterList imports = functionCall.getCallDescription().getImportParameterList();
        JCoParameterList exports = functionCall.getCallDescription().getExportParameterList();
        
        // Directory containing profiling files
        String sessionDir = imports.getString(IMP_PROF_SESSION_DIR);
        if (sessionDir == null) {
            throw new NullPointerException("SESSION_DIR=null");
        }
        if(debug)loc.debugT("Evaluating profiling session in dir \""+sessionDir+"\"");
        
        // Exception id of stack trace for which data should be evaluated
        int excId = imports.getInt(IMP_EXC_ID);
        
        // Stack id for which data should be evaluated
        int stackId = imports.getInt(IMP_STACK_ID);
        
        // Prepare result structure
        JCoTable resultTab = exports.getTable(EXP_EXC_LIST);
        
        // Evaluate profiling data
        
        ProfilingSession pSession = new ProfilingSession(sessionDir);
        // Stays null if evaluation fails. This is checked below instead of aborting the call.
        ExceptionTraceEvaluation eval = null;
        try {
            if(path)loc.pathT("Getting Exception trace info for exception id "+excId);
            eval = ExceptionTraceEvaluation.evaluate(pSession);
            
        } catch (IOException ex) {
            loc.catching(ex);
            loc.errorT("Could not evaluate Exception trace of profiling session "+pSession.getDirectory());
            ex.printStackTrace();
        }
        
        // Without an evaluation the call returns normally with no rows appended.
        if (eval != null) {
            fillResultTable(eval, excId, stackId, resultTab);
        } else {
            if(debug)loc.debugT("No evaluation of Exception trace");
        }
        if(path)loc.exiting("handleRequest");
    }

    /**
     * Collects all exceptions in the given evaluation.
     * @param eval Exception trace evaluation
     * @return List with all exceptions
     */
    private ArrayList<Result> collectExceptions(ExceptionTraceEvaluation eval) {
        // Assertions only run with -ea. Without them a null eval fails on the first field access
        // instead.
        assert eval != null;
        assert eval.numbers != null;
        
        // Collect all exceptions
        ArrayList<Result> resultSet = new ArrayList<Result>();
        
        for (ListIterator<ExceptionWrapper> iter = eval.exceptions.listIterator(); iter.hasNext();) {
            ExceptionWrapper exception = iter.next();
            resultSet.add(new Result(exception));
        }
        return resultSet;
    }

    /**
     * Finds the exception with id excId and fills in its caller information.
     * @param resultSet   Resulting data structure
     * @param excId       Exception id to find
     * @param stackId     Stack id whose data should be evaluated
     * @return Result with exception information, or null if the searched exception id does not exist
     */
    private Result findException(ArrayList<Result> resultSet, int excId, int stackId) {
        // -1 never matches here. fillResultTable handles that case itself and does not call this
        // method for it.
        if (excId != -1 && resultSet != null && !resultSet.isEmpty()) {
            for (ListIterator<Result> iter = resultSet.listIterator(); iter.hasNext();) {
                Result result = iter.next();
                if (result.id == excId) {
                    // exception id found
                    if (stackId == -1) {
                        // No data for specific stack requested - get total data of exception object
                        result.callers = getCallers(result.exception);
                        
                    } else {
                        // Get data for specific stack
                        StackTrace stack = result.exception.findStackTrace(stackId);
                        // An unknown stack id still returns the exception, but with callers left
                        // null, so only its summary row is written.
                        if (stack != null) {
                            result.callers = getCallers(stack);
                        }
                    }
                    return result;
                }
            }
            // An unknown exception id yields null. That leaves select empty and the table without
            // rows.
            return null;
        } else {
            return null;
        }
    }

    /**
     * Helper class.
     */
    private class Result {
        /**
         * Holds the wrapper's id, name and numbers. callers is only set by findException, for the
         * single selected exception.
         */
        public long id;
        public String name;
        public Numbers numbers;
        public ExceptionWrapper exception; // stack-table
        public List<Caller> callers = null; // caller table if searched for specific exception
        
        
        protected Result(ExceptionWrapper ew) {
            this.id = ew.id;
            this.name = ew.getName();
            this.numbers = ew.numbers;
            this.exception = ew;
        }
        
    }

    /**
     * Helper class.
     */
    private class Caller {
        public MethodLocation methodLocation;
        public long id; // -1: no stackId specified
        public int count;
        
        public Caller(MethodLocation ml) {
            this.methodLocation = ml;
            id = -1;
            count = 1;
        }
        public Caller(MethodLocation ml, int count) {
            this.methodLocation = ml;
            id = -1;
            this.count = count;
        }

        /**
         * Stands for a whole stack by its top frame and keeps the stack id, which can be sent back
         * as STACK_ID.
         */
        public Caller(StackTrace stack, long stackId, int count) {
            this.methodLocation = stack.getTopOfStack();
            this.id = stackId;
            this.count = count;
        }
    }

    /**
     * Fill result table.
     * @param eval Exception trace evaluation
     * @param excId Exception id for which to evaluate table
     * @param stackId Stack id for which to evaluate table
     * @param resultTab The result table which must be filled.
     */
    private void fillResultTable(ExceptionTraceEvaluation eval, int excId, int stackId, JCoTable resultTab) {
        assert resultTab != null;
        
        ArrayList<Result> resultSet = collectExceptions(eval);
        
        ArrayList<Result> select = null;
        // -1 writes every exception as a summary row with STACK_ID -1 and LOC_COUNT 0.
        if (excId == -1) {
            // take all exceptions
            select = resultSet;
        } else {
            // find specific exception
            select = new ArrayList<Result>(1);
            Result e = findException(resultSet, excId, stackId);
            if (e != null) {
                select.add(e);
            }
        }
        
        // No exception to fill
        if (select == null) {
            return;
        }
        
        // fill table
        for (int j = 0; j < select.size(); ++j) {
            Result e = select.get(j);
            
            // This row carries the totals of the exception. For a selected exception, its caller
            // rows follow it in the same table.
            resultTab.appendRow();
            
            resultTab.setValue(RES_EXC_ID, long2int(e.id));
            resultTab.setValue(RES_EXC_NAME, e.name);
            resultTab.setValue(RES_EXC_THROW, long2int(e.numbers.nrThrow));
            resultTab.setValue(RES_EXC_CATCH, long2int(e.numbers.nrCatch));
            resultTab.setValue(RES_EXC_FINALLY, long2int(e.numbers.nrFinally));
            resultTab.setValue(RES_EXC_CLEAR_JNI, long2int(e.numbers.nrClearJNI));
            resultTab.setValue(RES_SIZE_THROW, long2int(e.numbers.sizeThrow));
            resultTab.setValue(RES_SIZE_CATCH, long2int(e.numbers.sizeCatch));
            resultTab.setValue(RES_SIZE_FINALLY, long2int(e.numbers.sizeFinally));
            resultTab.setValue(RES_SIZE_CLEAR_JNI, long2int(e.numbers.sizeClearJNI));
            
            if (excId == -1) {
                // no stack id info to output
                resultTab.setValue(RES_STACK_ID, -1);
                resultTab.setValue(RES_LOC_COUNT, 0);
            } else {
                // display one row for each caller
                if (e.callers != null) {
                    for (Iterator<Caller> iter = e.callers.iterator(); iter.hasNext();) {
                        Caller caller = iter.next();
                        
                        // Caller rows set only EXC_ID, EXC_NAME, STACK_ID and LOC_COUNT. Here
                        // EXC_NAME holds the method location text, not the exception name.
                        // Example: two throw stacks and one catch location give one summary row
                        // plus three caller rows.
                        resultTab.appendRow();
                        
                        resultTab.setValue(RES_EXC_ID, long2int(e.id));
                        resultTab.setValue(RES_EXC_NAME, (caller.methodLocation == null ? "<null>" : caller.methodLocation.toString()));
                        resultTab.setValue(RES_STACK_ID, long2int(caller.id));
                        resultTab.setValue(RES_LOC_COUNT, long2int(caller.count));
                    }
                }
            }
        }
    }
    
    /**
     * Gets call locations and the numbers of their occurrence of a specific
     * exception object.
     * 
     * @param exception the exception the caller list of which we want to get.
     */
    protected List<Caller> getCallers(ExceptionWrapper exception) {
        assert exception != null;
        
        List<Caller> callers = new ArrayList<Caller>();
        // Throw callers come first and keep their stack ids. Catch, finally and JNI-clear callers
        // are single locations with id -1.
        addStacks(exception.throwCallers, callers);
        addCallers(exception.catchCallers, callers);
        addCallers(exception.finallyCallers, callers);
        addCallers(exception.clearJNICallers, callers);
        
        return callers;
    }

    /**
     * Helper method for collecting caller information, added the callers to the caller list.
     * @param uniqueLocations Data to add to result table
     * @param callers List the data must be added to
     */
    private void addCallers(List<UniqueLocation<MethodLocation>> uniqueLocations, List<Caller> callers) {
        assert uniqueLocations != null;
        assert callers != null;
        
        for (ListIterator<UniqueLocation<MethodLocation>> iter = uniqueLocations.listIterator(); iter.hasNext();) {
            UniqueLocation<MethodLocation> uLoc = iter.next();
            callers.add(new Caller(uLoc.location, uLoc.count));
        }
    }

    /**
     * Helper method for collecting caller information.
     * @param uniqueStacks Data to add
     * @param callers List the data must be added to
     */
    private void addStacks(List<UniqueLocation<StackTrace>> uniqueStacks, List<Caller> callers) {
        assert uniqueStacks != null;
        assert callers != null;
        
        for (Iterator<UniqueLocation<StackTrace>> iter = uniqueStacks.iterator(); iter.hasNext();) {
            UniqueLocation<StackTrace> uStack = iter.next();
            callers.add(new Caller(uStack.location, uStack.location.getId(), uStack.count));
        }
    }
    
    /**
     * Gets the whole stack trace to a specific exception occurrence.
     * 
     * @return the list of stack frames
     */
    protected List<Caller> getCallers(StackTrace stackTrace) {
        // Capacity is set to the frame count, since each frame becomes one row.
        List<Caller> list = new ArrayList<Caller>(stackTrace.getNrOfFrames());
        for (StackTraceIterator iter = stackTrace.iterator(); iter.isValid();) {
            // Each frame becomes a caller with count 1 and id -1.
            Caller caller = new Caller(iter.getMethodLocation());
            list.add(caller);
            // The walk ends when prev() reports no further frame, or when the iterator is no
            // longer valid.
            if (!iter.prev()) {
                break;
            }
        }
        return list;
    }
    
    // Downcast 64-bit to 32-bit with overflow checking
    private static int long2int(long x) {
        // Values above Integer.MAX_VALUE are clamped rather than wrapped, and -1 stays -1.
        // Example: 3,000,000,000 becomes 2,147,483,647.
        return x > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)x;
    }
}
