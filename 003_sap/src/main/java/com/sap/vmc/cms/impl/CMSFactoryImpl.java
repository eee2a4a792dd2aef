package com.sap.vmc.cms.impl;

import com.sap.vmc.cms.admin.CMSController;
import com.sap.vmc.cms.admin.CMSControllerFactory;
import com.sap.vmc.cms.admin.CMSFactory;
import com.sap.vmc.cms.admin.CMSRecord;
import com.sap.vmc.core.internal.time.PerfTimes;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.sat.SatConstants;
import com.sap.vmc.sat.cpt.admin.CPTConstants;
import com.sap.vmc.sat.file.impl.FileLockManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * CMSFactoryImpl is a simple CMS factory
 */
public class CMSFactoryImpl
		implements CMSFactory.CMSFactoryDelegate,
		           SatConstants,
		           CPTConstants
{
	
	private static Location LOC = Location.getLocation(CMSFactoryImpl.class);

	private static CMSController controller = CMSControllerFactory.getInstance();
	
	static {
		new CMSFactory() {
			void init() {
				delegate = new CMSFactoryImpl() ;
			}
		}.init() ;
	}
	
	private static final int INITIAL_CALL_STACK_DEPTH = 25;
	private static ThreadLocal callStack = new ThreadLocal(); // keeps the operations (CMS records)
	
	/**
	 * Creates a new CMS record for the given sysLayer action
	 * @param action the sysLayer action
	 * @return the new CMS record
	 */
	public CMSRecord beginSysLayerAction(String module, String action) {
		return beginLayerAction(module, action, 1);
	}
	/**
	 * Creates a new CMS record for the given appLayer action
	 * @param action the appLayer action
	 * @return the new CMS record
	 */
	public CMSRecord beginAppLayerAction(String module, String action) {
		return beginLayerAction(module, action, 2);
	}
	/**
	 * Creates a new CMS record for the given dbLayer action
	 * @param action the dbLayer action
	 * @return the new CMS record
	 */
	public CMSRecord beginDbLayerAction(String module, String action) {
		return beginLayerAction(module, action, 3);
	}
	
	/**
	 * Sets the controller layer before creating the record, so the layer reflects the most
	 * recently begun action on any thread.
	 */
	private CMSRecord beginLayerAction(String module, String action, int layer) {
		controller.setProcessingLayer(layer);
		CMSRecord record = beginThreadAction(module, action);
		record.setProcessingLayer(layer);
		record.setRequestName(controller.getRequestName());
		record.setUserName(controller.getUserName());
		record.setStartTimestamp(System.currentTimeMillis() * 1000);
		record.setStartTimestampPerf(PerfTimes.getTimeMicros());
		return record;
	}
	
	/**
	 * Ends the open CMS record for the given action, measuring the elapsed time,
	 * or returns null if no record is open on this thread
	 */
	public CMSRecord endAction(String module, String action) {
		return endAction(module, action, false, 0);
	}
	/**
	 * Ends the open CMS record for the given action with the given elapsed time,
	 * or returns null if no record is open on this thread
	 */
	public CMSRecord endAction(String module, String action, long elapsedTime) {
		return endAction(module, action, true, elapsedTime);
	}
	/**
	 * Pops records from the thread call stack until the one for the given action
	 * is found; records passed on the way are written as invalid
	 */
	private CMSRecord endAction(String module, String action, boolean useElapsedTime, long elapsedTime) {
		final String subloc = "endAction()";
		List stack = (List)callStack.get();
		if (stack == null || stack.size() == 0) {
			return null;
		}
		// endRecord
		long endTS = (useElapsedTime ? 0 : PerfTimes.getTimeMicros());
		CMSRecord rec;
		while (stack.size() > 0) {
			// Records above the matching one are ended with the same elapsed time, marked invalid
			// and written out, so a missing end call does not block outer actions.
			rec = (CMSRecord)stack.remove(stack.size()-1);
			// A null entry stops popping and leads to the exception below.
			if (rec == null) {
				break;
			}
			if (!useElapsedTime) {
				elapsedTime = endTS - rec.getStartTimestampPerf();
			}
			rec.setEndTimestamp(rec.getStartTimestamp() + elapsedTime);
			rec.setElapsedTime(elapsedTime);
			// Matching needs both action and module; module and action must not be null here.
			if (action.equals(rec.getAction()) && module.equals(rec.getModule())) {
				rec.setValid(true);
				return rec;
			} else {
				rec.setValid(false);
				rec.writeRecord();
				LOC.warningT(subloc,"Encountered incomplete record for action {0} {1}",Args.set(module, action));
			}
		}
		// Reached when the stack empties without a match; every record popped on the way has
		// already been written as invalid.
		throw new IllegalStateException(
			"CMS action "+module+" "+action+" could not be ended, probably due to wrong instrumentation");
	}

	public File getFileStorageRoot() {
		return FileLockManager.getStorage();
	}

	/**
	 * The implementation of this operation will proximately return the 
	 * storage path for all shared data managed by this VM.
	 * @return basepath for shared storage for this VM
	 */
	public File getFileVmStorage() {
		return FileLockManager.getVmStorage();
	}
	
	/*=========================================================================
    Private implementation methods
    =========================================================================*/
	
	/**
	 * Creates a new CMS record.
	 */
	private CMSRecord getRecord(String module, String action) {
		return new CMSRecord(module, action);
	}
	
	/**
	 * Adds a new record to the thread call stack
	 */
	private CMSRecord beginThreadAction(String module, String action) {
		CMSRecord rec = getRecord(module,action);
		List stack = (List)callStack.get();
		if (stack == null) {
			// One list per thread, created on first use; records stay on it until ended.
			stack = new ArrayList(INITIAL_CALL_STACK_DEPTH);
			callStack.set(stack);
		}
		stack.add(rec);
		return rec;
	}

	
}
