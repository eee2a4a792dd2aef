package com.sap.vmc.e2e.impl;

import com.sap.vmc.core.internal.time.PerfTimes;
import com.sap.vmc.e2e.admin.E2EController;
import com.sap.vmc.e2e.admin.E2EControllerFactory;
import com.sap.vmc.e2e.admin.E2EFactory;
import com.sap.vmc.e2e.admin.E2ERecord;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.sat.SatConstants;
import com.sap.vmc.sat.cpt.admin.CPTConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Delegate of the <code>E2EFactory</code> creating and ending E2E records. 
 */
 
public class E2EFactoryImpl
implements SatConstants, CPTConstants, E2EFactory.E2EFactoryDelegate {
	
	private static Location LOC = Location.getLocation(E2EFactoryImpl.class);
	
	private static E2EController controller = E2EControllerFactory.getInstance();

	private static final int INITIAL_CALL_STACK_DEPTH = 25; 

	/**
	 * One stack of open records per thread, so nested actions on different threads never pop each
	 * other's records.
	 */
	private static ThreadLocal callStack = new ThreadLocal();
	
    /**
     * Initialize the factory
     */
    static {
    	// instantiates the delegate
        new E2EFactory() {
            // Registers this delegate when the class is loaded, in the same way the controller
            // registers itself.
            void init() {
                delegate = new E2EFactoryImpl();
            }
        }.init();
    }
    
    /**
     * System layer action; starts a record for the action.
     * The started action is appended to a thread-related callStack.
     * 
     * @param module
     * @param action
     */
	public E2ERecord beginSysLayerAction(String module, String action) 
    {
        return beginLayerAction(module, action, 1);
	}
	
    /** 
     * Application layer action; starts a record for the action.
     * The started action is appended to a thread-related callStack.
     * 
     * @param module
     * @param action
     */
	public E2ERecord beginAppLayerAction(String module, String action) 
    {
        return beginLayerAction(module, action, 2);
	}

    /** 
     * Database Layer action (i.e. execute statement) starts a record
     * for the action. The started action is appended 
     * to a thread-related callStack.
     * 
     * @param module
     * @param action
     */
	public E2ERecord beginDbLayerAction(String module, String action) 
    {
        return beginLayerAction(module, action, 3);
	}

    /**
     * performs functionality common to System Layer, Application Layer and DB Layer actions
     * calls E2EController methods.
     * 
     * @param module
     * @param action
     * @param layer
     */
    private E2ERecord beginLayerAction(String module, String action, int layer) 
    {
        // tell the controller which layer is being processed
        controller.setProcessingLayer(layer);

        // message the thread based stack
        E2ERecord e2eRecord = beginThreadAction(module, action);
        
        // save the layer in the E2ERecord as well
        e2eRecord.setProcessingLayer(layer);
        
        // write initial application level data into action
        e2eRecord.setGUID(controller.getGUID());
        e2eRecord.setConnectionId(controller.getConnectionId());
        e2eRecord.setConnectionCounter(controller.getConnectionCounter());
        e2eRecord.setClientId(controller.getClientId());
        e2eRecord.setRequestName(controller.getRequestName());
        e2eRecord.setUserName(controller.getUserName());
        // Wall-clock start in microseconds; the elapsed time is measured from the
        // performance-timer start below.
        e2eRecord.setStartTimestamp(System.currentTimeMillis() * 1000);
        e2eRecord.setStartTimestampPerf(PerfTimes.getTimeMicros());
        
        return e2eRecord;
    }

	/**
	 * Ends the record of an action; the elapsed time is measured.
	 */
	public E2ERecord endAction(String module, String action) 
    {
		return endAction(module, action, false, 0);
	}
	
	/**
	 * Ends the record of an action with the given elapsed time.
	 * 
	 * @param module
	 * @param action
	 * @param elapsedTime elapsed time of the action
	 */
	public E2ERecord endAction(String module, String action, long elapsedTime)
    {
		return endAction(module, action, true, elapsedTime);
	}
	
	/**
	 * Pops records from the thread-local call stack up to the one matching
	 * module and action. Non-matching records are written as invalid.
	 * 
	 * @param module
	 * @param action
	 * @param sp true if spTotalTime is used as elapsed time, otherwise it is measured
	 * @param spTotalTime elapsed time of the action
	 * @return the matching record, or null if none was found
	 */
	private E2ERecord endAction(String module, String action, boolean sp, long spTotalTime) 
    {
		final String subloc = "endAction()";
	
		E2ERecord e2eRecord = null;
		
		// end up to and with the action indicated by ID
		List stack = (List)callStack.get();
		// When nothing is open on this thread the call is ignored and returns null without a
		// warning.
		if (stack != null && stack.size() != 0) // record must be valid, otherwise there is a 
												// mismatch in instrumentation calls
		{
			/* pop of the record (records are ended sequential in principle) */
			long timeNow = (sp)? 0 : PerfTimes.getTimeMicros();
		    // Pops records until module and action match. Unmatched records above it are closed as
		    // invalid, so a missing end call cannot block the records below it.
		    while (stack.size() > 0 && (e2eRecord = (E2ERecord)stack.remove(stack.size() -1)) != null) 
		    {
		        if (! sp) {
		            spTotalTime =  timeNow - e2eRecord.getStartTimestampPerf();
		        }
		        // The end stamp is derived from the elapsed time, for example a start of 5,000,000
		        // µs plus 300 µs gives 5,000,300.
		        e2eRecord.setEndTimestamp(e2eRecord.getStartTimestamp() + spTotalTime);
		        e2eRecord.setElapsedTime(spTotalTime);
		        
		        if (action.equals(e2eRecord.getAction()) && module.equals(e2eRecord.getModule())) {
		            // OK - end actions match
		            e2eRecord.setValid(true);
		            return e2eRecord;
			    }
		        else {
                    // something must have happened on the way - write this incomplete record before advancing
		            e2eRecord.setValid(false);
		            // Invalid records are written straight away; only the matched record is
		            // returned for the caller to handle.
		            e2eRecord.writeRecord();
		            LOC.warningT(subloc, "Encountered incomplete record for action {0} {1}",
		        						Args.set(module, action));
		        }
		    }
		    // no matching record found
			LOC.warningT(subloc, "E2E action {0} {1} could not be ended properly " +
								 "(wrong instrumentation?)",Args.set(module, action));
			// At this point the whole stack has been emptied.
			return null;
		}
		return null;
	}

	/**
	 * returns the root of the VM and E2E File Storage
	 */
	public File getFileStorageRoot() {
	    return FileLockManager.getStorage();
	}
	
	/**
	 * returns the VM-specific E2E File Storage
	 */
	public File getFileVmStorage() {
	    return FileLockManager.getVmStorage();
	}
	
	/**
	 * Creates a new record for the given module and action.
	 */
    private E2ERecord getRecord(String module, String action) {
        return new E2ERecord(module, action);
	}

	/**
	 * Creates and thread action (record) and adds it into thread-local action-stack
	 */
	private E2ERecord beginThreadAction(String module, String action)
    {
        // get record
        E2ERecord e2eRecord = getRecord(module, action);

        // push onto thread-related action-stack
        List stack = (List)callStack.get();
        if (stack == null) {
			// Created lazily the first time the thread begins an action, then reused; 25 is only
			// the starting capacity.
			stack = new ArrayList(INITIAL_CALL_STACK_DEPTH);
			callStack.set(stack);
        }   
        stack.add(e2eRecord);
        
        return e2eRecord;
    }
}
