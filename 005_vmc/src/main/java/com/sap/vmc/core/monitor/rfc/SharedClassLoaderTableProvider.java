package com.sap.vmc.core.monitor.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.core.monitor.sharing.SharedClassLoaderInfo;
import com.sap.vmc.core.monitor.sharing.SharedClassPoolInfo;
import com.sap.vmc.util.rfc.AdminABAPSecurity;

/**
 * Exports one row per shared class loader known to the shared class pool into the
 * SHARED_CLASSLOADERS_INFO table of the RFC.
 */
public class SharedClassLoaderTableProvider extends AdminDataHandler
{
	/**
	 * RFC export parameter.
	 */
	private static final String SHARED_CLASSLOADERS_INFO = "SHARED_CLASSLOADERS_INFO";


	/**
	 * @see com.sap.vmc.RFCContainer.Handler#handleRequest(com.sap.vmc.RFCContainer.Call)
	 */
	public void handleRequest(Call functionCall)
		throws com.sap.conn.jco.AbapException, HandlerAbortException
	{
		atStartRequest(functionCall);
		// Without the run privilege the request returns before atEndRequest, so the export table
		// is left as it was.
		if (!AdminABAPSecurity.hasRunPrivilege(this.getClass().getName()))
			return;
		
		//get the export table of the RFC to store the information in
		JCoTable sharedClassLoaderInfoRFC = exports.getTable(SHARED_CLASSLOADERS_INFO);
		//fill the table with the shared class loader information
		fillSharedClassLoaderInfoRFC(sharedClassLoaderInfoRFC);
		atEndRequest(functionCall);		
	}

	/**
	 * Fill the JCo export table with the shared class loader information.
	 * Use the {@link com.sap.vmc.core.monitor.sharing.SharedClassPoolInfo SharedClassPoolInfo}
	 * class to retrieve the information.
	 * @param sharedClassLoaderInfoRFC the table to fill; not <code>null</code>
	 */
	private void fillSharedClassLoaderInfoRFC(JCoTable sharedClassLoaderInfoRFC)
	{
		final String method = "fillSharedClassLoaderInfoRFC()";
		if (bePath)
			location.entering(method);
		SharedClassLoaderInfo loaders[] = SharedClassPoolInfo.get(false).getSharedClassLoaderInfo();

		if(beDebug)
			location.debugT(loaders.length + " Shared Class Loaders found. Transfering to the RFC table...");			

		// Clearing first keeps rows from an earlier fill from staying in front of the new ones;
		// appendRows then adds exactly one row per loader.
		sharedClassLoaderInfoRFC.clear();
		sharedClassLoaderInfoRFC.appendRows(loaders.length);
		for(int i = 0; i < loaders.length; i++)
		{
			sharedClassLoaderInfoRFC.setValue(0, loaders[i].getFullName());
			sharedClassLoaderInfoRFC.setValue(1, loaders[i].getDomainName());
			sharedClassLoaderInfoRFC.setValue(2, loaders[i].getName());
						
			String parentNames[] = loaders[i].getParentNames();
			// Column 3 is a nested table held by the current row; it is cleared before filling so
			// each loader row lists only its own parents.
			JCoTable parentNamesRFC = sharedClassLoaderInfoRFC.getTable(3);
			parentNamesRFC.clear();
			parentNamesRFC.appendRows(parentNames.length);
			for(int j = 0; j < parentNames.length; j++)
			{
				parentNamesRFC.setValue(0, parentNames[j]);
				// appendRows leaves the cursor on the first appended row, so nextRow moves it
				// after each value is set.
				parentNamesRFC.nextRow();
			}
			sharedClassLoaderInfoRFC.setValue(4, loaders[i].getNumClinitEEs());
			sharedClassLoaderInfoRFC.setValue(5, loaders[i].getNumReservedStatics());
			sharedClassLoaderInfoRFC.setValue(6, loaders[i].getNumAllocatedStatics());
			// Column 7 holds only the number of shared classes, not their details.
			sharedClassLoaderInfoRFC.setValue(7, loaders[i].getSharedClassInfo().length);

			// Moves to the next appended row; without it every loader would overwrite the same
			// row.
			sharedClassLoaderInfoRFC.nextRow();
		}

		if (bePath)
			location.exiting(method);
	}
}
