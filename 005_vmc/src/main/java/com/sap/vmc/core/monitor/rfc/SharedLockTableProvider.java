/*
 * Answers an RFC request with every shared lock as a row of domain name and closure name in the
 * SHARED_LOCKS_INFO export table, taken from a fresh SharedLockTableInfo snapshot. A caller
 * without the run privilege gets an early return before the export is touched.
 */
package com.sap.vmc.core.monitor.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.core.monitor.sharing.SharedLockInfo;
import com.sap.vmc.core.monitor.sharing.SharedLockTableInfo;
import com.sap.vmc.logging.Location;
import com.sap.vmc.util.rfc.AdminABAPSecurity;

public class SharedLockTableProvider extends AdminDataHandler {
	private static Location location = LogManager.getLocation("SharedLockTableProvider");


	public SharedLockTableProvider() {
	}
	
	public void handleRequest(Call call) throws AbapException, HandlerAbortException {
		atStartRequest(call);
		
		if (!AdminABAPSecurity.hasRunPrivilege(getClass().getName())) {
			return;
		}
		
		JCoTable sharedLocksRFC = exports.getTable("SHARED_LOCKS_INFO");
		SharedLockTableInfo sharedLocksTable = SharedLockTableInfo.get();
		SharedLockInfo[] sharedLocks = sharedLocksTable.getSharedLockInfo();
		
		fillInfoTableRFC(sharedLocks, sharedLocksRFC);
		
		// The beDebug flag guards only the logging; the table has already been filled either way.
		if (beDebug) {
			if (sharedLocks.length > 0) {
				location.debugT("Got " +  sharedLocks.length + " shared locks from " + sharedLocksTable.getClass().getName()); 
			} else {
				location.debugT("No shared locks found.");
			}
		}
		
		atEndRequest(call);
	}

	/**
	 * Clears the table, allocates one row per lock, then writes columns 0 and 1 by position and
	 * advances with nextRow, so the RFC table's column order must match. With no locks the table
	 * ends up empty.
	 */
	private void fillInfoTableRFC (SharedLockInfo[] sharedLocks, JCoTable sharedLocksRFC) {
		String method = "fillInfoTableRFC()"; 
		if (bePath) location.entering(method);

		sharedLocksRFC.clear();
		sharedLocksRFC.appendRows(sharedLocks.length);

		for (int i = 0; i < sharedLocks.length; i++) {
			String domainName = sharedLocks[i].getDomainName();
			sharedLocksRFC.setValue(0, domainName);
			
			String closureName = sharedLocks[i].getName();
			sharedLocksRFC.setValue(1, closureName);
			
			sharedLocksRFC.nextRow();
		}
		
		if (bePath) location.exiting(method);
	}

}
