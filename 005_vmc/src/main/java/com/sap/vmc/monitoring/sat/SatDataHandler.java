/*
 * Serves a function module call with the traced request data held by SatManager. When a correlator
 * id is supplied, it fills SAT_REQUEST_DESCR with the detail of that one request, optionally
 * limited to one layer: the request's times, one row per thread, and a RECORDS table per thread.
 * appendRecord flattens each thread's record tree into that RECORDS table. Separately, it lists
 * every traced request in TRACED_REQUESTS and sets the LOCAL_DATA flag when those exports are
 * active. A caller without show privilege receives nothing.
 */
package com.sap.vmc.monitoring.sat;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.logging.Location;
import com.sap.vmc.sat.SatConstants;
import com.sap.vmc.sat.SatManager;
import com.sap.vmc.sat.SatManagerFactory;
import com.sap.vmc.sat.overview.SatDataOverview;
import com.sap.vmc.sat.overview.SatRecordDescriptor;
import com.sap.vmc.sat.overview.SatRequestDescriptor;
import com.sap.vmc.sat.overview.SatRequestMetaData;
import com.sap.vmc.sat.overview.SatThreadDescriptor;
import com.sap.vmc.util.rfc.AdminABAPSecurity;
import com.sap.vmc.util.rfc.Formatter;

public class SatDataHandler implements Handler, SatConstants {
	
	private String fctModuleName;
	
	private static final Location LOG = Location.getLocation(SatDataHandler.class);
	
	/**
	 * Import names: the correlator id of the request to detail, and a one-character layer filter.
	 */
	private static final String IM_REQ_CORR_ID			= "REQ_CORR_ID";
	private static final String IM_RECORD_FILTER		= "RECORD_FILTER";
	
	private static final String EX_TRACED_REQUESTS		= "TRACED_REQUESTS";
	private static final String EX_LOCAL_DATA			= "LOCAL_DATA";
	private static final String EX_REC_DESCR			= "SAT_REQUEST_DESCR";
	
	/**
	 * Field names of the request structure and of its thread rows; both use the same time field
	 * names.
	 */
	private static final String S_REC_GROSS_TIME		= "GROSS_TIME";
	private static final String S_REC_SYS_TIME			= "SYS_NET_TIME";
	private static final String S_REC_APP_TIME			= "APP_NET_TIME";
	private static final String S_REC_DB_TIME			= "DB_NET_TIME";
	private static final String S_REC_THREADS			= "REQ_THREADS";
	
	private static final String S_TH_NAME				= "THREAD_NAME";
	private static final String S_TH_GROSS_TIME			= "GROSS_TIME";
	private static final String S_TH_SYS_TIME			= "SYS_NET_TIME";
	private static final String S_TH_APP_TIME			= "APP_NET_TIME";
	private static final String S_TH_DB_TIME			= "DB_NET_TIME";
	
	/**
	 * Column names of the TRACED_REQUESTS table, which has one row per traced request.
	 */
	private static final String TAB_TRC_LEVEL			= "TRC_LEVEL";
	private static final String TAB_REQ_TS				= "START_TS";
	private static final String TAB_REQ_TS_F			= "START_TS_FORMAT";
	private static final String TAB_REQ_GROSS_TIME		= "GROSS_TIME";
	private static final String TAB_REQ_SYS_TIME		= "SYS_TIME";
	private static final String TAB_REQ_APP_TIME		= "APP_TIME";
	private static final String TAB_REQ_DB_TIME			= "DB_TIME";
	private static final String TAB_REQ_VM				= "VM_INDEX";
	private static final String TAB_REQ_USER			= "REQ_USER";
	private static final String TAB_REQ_HANDLER			= "REQ_HANDLER";
	private static final String TAB_REQ_SESSION			= "SESSION_ID";
	private static final String TAB_REQ_GUID			= "REQ_GUID";
	private static final String TAB_REQ_TRANS_ID		= "REQ_TRANS_ID";
	private static final String TAB_REQ_CORR_ID			= "CORRELATOR_ID";
		
	/**
	 * Filter characters; any other character, a blank included, selects all records.
	 */
	private static final char FILTER_SYS_RECORDS = 'B';
	private static final char FILTER_APP_RECORDS = 'C';
	private static final char FILTER_DB_RECORDS = 'D';
	

	/* (non-Javadoc)
	 * @see com.sap.vmc.RFCContainer.Handler#handleRequest(com.sap.vmc.RFCContainer.Call)
	 */
	public void handleRequest(Call functionCall) throws AbapException,
			HandlerAbortException {
		
		// Returns before the imports are read, leaving every export unfilled.
		if(!AdminABAPSecurity.hasShowPrivilege(getClass().getName())) {
			return;
		}
		
		JCoFunction function = functionCall.getCallDescription();
		JCoParameterList exports = function.getExportParameterList();
		JCoParameterList imports = function.getImportParameterList();
		
		SatManager satManager = SatManagerFactory.getInstance();
		// One overview object serves both the single-request detail and the request list below.
		SatDataOverview satOverview = satManager.getTracedDataOverview();
		
		if(imports.isActive(IM_REQ_CORR_ID)) {
			
			int id = imports.getInt(IM_REQ_CORR_ID);
			// The filter is read only here, so it matters only together with a correlator id.
			char filter = imports.getChar(IM_RECORD_FILTER);						
			
			SatRequestDescriptor descr = null;
			SatRequestMetaData metData = satOverview.getTracedRequestMetaData(id);
			// restrict the overview to the records of one processing layer
			switch(filter) {
				case FILTER_SYS_RECORDS:
					descr = satOverview.getRequestOverview(metData, 1);
					break;
				case FILTER_APP_RECORDS:
					descr = satOverview.getRequestOverview(metData, 2);
					break;
				case FILTER_DB_RECORDS:
					descr = satOverview.getRequestOverview(metData, 3);
					break;
				default:
					descr = satOverview.getRequestOverview(metData);
			}
			
			// A null descriptor leaves the structure unfilled.
			if(descr != null) {
				JCoStructure req_descr = exports.getStructure(EX_REC_DESCR);
				req_descr.setValue(S_REC_GROSS_TIME, descr.getRequestGrossTime());
				req_descr.setValue(S_REC_SYS_TIME, descr.getSystemLayerNetTime());
				req_descr.setValue(S_REC_APP_TIME, descr.getApplicationLayerNetTime());
				req_descr.setValue(S_REC_DB_TIME, descr.getDatabaseLayerNetTime());
				
				JCoTable tab_threads = req_descr.getTable(S_REC_THREADS);
				SatThreadDescriptor[] threads = descr.getRequestThreads();				
				for(int i = 0; i < threads.length; i++) {
					// Only the top-level records are returned here; their sub-records are reached
					// through appendRecord.
					SatRecordDescriptor[] recs = threads[i].getTraceRecordTree();
					tab_threads.appendRow();
					tab_threads.setValue(S_TH_NAME, threads[i].getThreadName());
					tab_threads.setValue(S_TH_GROSS_TIME, threads[i].getThreadGrossTime());
					tab_threads.setValue(S_TH_SYS_TIME, threads[i].getSystemLayerNetTime());
					tab_threads.setValue(S_TH_APP_TIME, threads[i].getApplicationLayerNetTime());
					tab_threads.setValue(S_TH_DB_TIME, threads[i].getDatabaseLayerNetTime());
					
					// Taken after appendRow, so this is the nested RECORDS table of the thread row
					// just added.
					JCoTable tab_records = tab_threads.getTable("RECORDS");
					
					for(int j = 0; j < recs.length; j++) {
						// Each top-level record is passed with no parent, so its row gets
						// PARENT_ID -1.
						appendRecord(tab_records, recs[j], null);
					}
					
				}
			}
			
		}
		
		if(exports.isActive(EX_TRACED_REQUESTS)) {
			// fill SAT Overview table
			SatRequestMetaData[] reqs = satOverview.getAllTracedRequestsMetaData();
			// A null list leaves the table empty.
			if(reqs != null) {
				JCoTable reqTab = exports.getTable(EX_TRACED_REQUESTS);
				for(int i = 0; i < reqs.length; i++) {
					reqTab.appendRow();
					reqTab.setValue(TAB_TRC_LEVEL, getReadableSatLevel(reqs[i].getTraceLevel()));
					reqTab.setValue(TAB_REQ_TS, reqs[i].getReqStartTS());
					// The raw start timestamp and its formatted ABAP form go into separate
					// columns.
					reqTab.setValue(TAB_REQ_TS_F, Formatter.formatAbapTS(reqs[i].getReqStartTS()));
					reqTab.setValue(TAB_REQ_GROSS_TIME, reqs[i].getReqGrossTime());
					reqTab.setValue(TAB_REQ_SYS_TIME, reqs[i].getReqSysNetTime());
					reqTab.setValue(TAB_REQ_APP_TIME, reqs[i].getReqAppNetTime());
					reqTab.setValue(TAB_REQ_DB_TIME, reqs[i].getReqDbNetTime());
					reqTab.setValue(TAB_REQ_VM, reqs[i].getVMIndex());
					reqTab.setValue(TAB_REQ_USER, reqs[i].getUser());
					reqTab.setValue(TAB_REQ_HANDLER, reqs[i].getHandler());
					reqTab.setValue(TAB_REQ_SESSION, reqs[i].getSessionId());
					reqTab.setValue(TAB_REQ_GUID, reqs[i].getSATRequestGUD());
					reqTab.setValue(TAB_REQ_TRANS_ID, reqs[i].getTransId());
					reqTab.setValue(TAB_REQ_CORR_ID, reqs[i].getCorrelatorIndex());
				}
			}
		}
		
		if(exports.isActive(EX_LOCAL_DATA)) {
			// Set to "X" when local trace data exists and to an empty string otherwise, the usual
			// ABAP flag form.
			exports.setValue(EX_LOCAL_DATA, satManager.isLocalTraceDataAvailable() ? "X" : "");
		}
	}
	
	// Maps the internal trace level to a readable level character
	private char getReadableSatLevel(int level) {
		// 2, 4 and 8 map to '1', '2' and '3'; any other value gives 'X'.
		switch(level) {
			case 2:
				return '1';
			case 4:
				return '2';
			case 8:
				return '3';
			default:
				return 'X';
		}
	}
	
	/**
	 * Writes rec as one row and then, depth first, every sub-record after it, each linked to its
	 * parent's record id through PARENT_ID, which flattens the tree in pre-order. For record 10
	 * with sub-records 11 and 12, where 11 has sub-record 13, the rows come out as 10 (parent -1),
	 * 11 (10), 13 (11), 12 (10).
	 */
	private void appendRecord(JCoTable tab, SatRecordDescriptor rec, SatRecordDescriptor parent) {
		tab.appendRow();
		tab.setValue("START_TS", rec.getStartTimeStamp());
		tab.setValue("END_TS", rec.getEndTimeStamp());
		tab.setValue("ELAPSED_TIME", rec.getElapsedTime());
		tab.setValue("NET_TIME", rec.getNetTime());
		tab.setValue("LAYER", rec.getProcessingLayer());
		tab.setValue("RECORD_ID", rec.getRecordId());
		// -1 marks a top-level record.
		if(parent == null) tab.setValue("PARENT_ID", -1);
		else tab.setValue("PARENT_ID", parent.getRecordId());
		SatRecordDescriptor[] subRecs = rec.getSubRecords();
		// A null sub-record array ends the recursion at this record.
		if(subRecs != null) {
			for(int i = 0; i < subRecs.length; i++) {
				appendRecord(tab, subRecs[i], rec);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.vmc.RFCContainer.Handler#init(com.sap.vmc.RFCContainer.HandlerContext)
	 */
	public void init(HandlerContext context) throws HandlerAbortException {
		// Stored for the log message in destroy.
		fctModuleName = context.getFunctionModuleName();
		if(LOG.beLogged(300)) {
			LOG.infoT("Initialized FM <" + fctModuleName + '>');
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.vmc.RFCContainer.Handler#destroy()
	 */
	public void destroy() {
		if(LOG.beLogged(300)) {
			LOG.infoT("Handler for FM <" + fctModuleName + "> destroyed!");
		}
	}
}
