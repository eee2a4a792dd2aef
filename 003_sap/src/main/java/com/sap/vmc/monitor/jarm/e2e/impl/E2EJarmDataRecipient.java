package com.sap.vmc.monitor.jarm.e2e.impl;

import com.sap.vmc.e2e.admin.E2EFactory;
import com.sap.vmc.e2e.admin.E2ERecord;
import com.sap.vmc.logging.Location;
import com.sap.vmc.monitor.jarm.CompSingleOverview;
import com.sap.vmc.monitor.jarm.IJarmDataRecipient;
import com.sap.vmc.monitor.jarm.RequestOverview;
import com.sap.vmc.monitor.jarm.e2e.IE2ECheck;
import com.sap.vmc.sat.cpt.admin.CPTConstants;

/**
 * The class E2EJarmDataRecipient writes JARM data to the E2E.
 * It is registered as an IJarmDataRecipient implementation to
 * the Jarm monitoring system.
 * 
 */
public class E2EJarmDataRecipient implements IJarmDataRecipient,
											 CPTConstants {
     
	private static Location LOC = 
		Location.getLocation(E2EJarmDataRecipient.class);

	// traceability check registered by E2ECheckHandlerDelegate
	IE2ECheck iE2ECheck;

	/**
	 * Constructor.
	 */
	E2EJarmDataRecipient() {
	}

	/**
	 * @see IJarmDataRecipient#getRecipientType()
	 */
	public int getRecipientType() {
		return 3;
	}

	/**
	 * @see IJarmDataRecipient#getDataType()
	 */
	public int getDataType() {
		return 2;
	}

	/**
	 * @see IJarmDataRecipient#getDoCheck()
	 */
	public boolean getDoCheck() {
		return true;
	}

	/**
	 * @see IJarmDataRecipient#getForceTrace()
	 */
	public boolean getForceTrace() {
		return true;
	}

	/**
	 * @see IJarmDataRecipient#isTraceOn()
	 */
	public boolean isTraceOn(String userName, String reqName) {
		// Throws NullPointerException if called before a check has been assigned by
		// E2ECheckHandlerDelegate.
		return (iE2ECheck.isTraceOn(userName, reqName));
	}

	/**
	 * @see IJarmDataRecipient#isTraceOn()
	 */
	public boolean isTraceOn(String userName, String reqName,
							 long duration, int outData) {
		return (iE2ECheck.isTraceOn(userName, reqName,
									duration, outData));
	}

	/**
	 * Main method: Writes a request to the E2E. 
	 * @see IJarmDataRecipient#notifyAtRequestEnd()
	 */
	public void notifyAtRequestEnd(RequestOverview reqOverview) {
		if ( reqOverview == null ) {
			LOC.warningT("notifyAtRequestEnd()", 
						 "No RequestOverview");
			return;
		}
		// Only the first task overview is read; an empty taskOverview array throws
		// ArrayIndexOutOfBoundsException.
		CompSingleOverview[] comps = reqOverview.taskOverview[0].compOverview;
		if ( comps != null ) {
			for (int i = 0; i < comps.length; i++) {
				// write a single component to the request record
				writeComponentRecord(comps[i], reqOverview.reqName);
			}
		}
		writeRequestRecord(reqOverview);
	}

	/**
	 * Writes the overview record data for the request as a E2E record.
	 * Target is the E2E.
	 * @param req The RequestOverview object.
	 */
	private void writeRequestRecord(RequestOverview req) {

		E2ERecord rec = E2EFactory.beginAppLayerAction("JARMRequest", "ReqInfo");
		
		rec.setJARMRequestName(req.reqName);		
		rec.setJARMUserName(req.userName);		
		// The end timestamp is the start plus the request time, e.g. start 1000 and reqTime 250
		// give 1250.
		rec.setEndTimestamp(rec.getStartTimestamp() + req.reqTime);

		// root action name, subaction name, gross time
		E2EFactory.endAction("JARMRequest", "ReqInfo", req.reqTime).writeRecord();
	}

	/**
	 * Writes a component data record.
	 * Target is the E2E.
	 * @param comp The CompSingleOverview object.
	 * @param requestName The request name of the component. 
	 */
	private void writeComponentRecord(CompSingleOverview comp, 
									  String requestName) {
		
		// root action name, subaction name
		E2ERecord rec = E2EFactory
								.beginAppLayerAction("JARMRequest", "CmpInfo");

		rec.setJARMRequestName(requestName);	 		 

		rec.setJARMComponentName(comp.compName);
		// End time uses the gross component time, e.g. start 500 and gross time 40 give 540.
		rec.setEndTimestamp(rec.getStartTimestamp() + comp.compGrossTime);
		
		rec.setGrossTime(comp.compGrossTime);
		rec.setNetTime(comp.compNetTime);
		
		rec.setGrossCpuTime(comp.compGrossCpuTime);
		rec.setGrossAllocMem(comp.compGrossAllocMem);
		rec.setLevel(comp.level);

		// Ends the action begun above with the same names, passing the gross time.
		E2EFactory.endAction("JARMRequest", "CmpInfo", 
							 comp.compGrossTime).writeRecord();
	}

}
