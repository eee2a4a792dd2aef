/*
 * Removes expired data exchange containers from the shared-memory domains on each job run. For
 * every admin closure in the admin sharing domain it reads the AdministrationInfo, treats the
 * container as expired when its bind count is zero or its expire date has passed, and then deletes
 * both the admin closure and the data closure of the same name in the data sharing domain. The
 * kind of data closure to delete (copy-only or mappable) comes from the admin info's read-only
 * flag.
 */
package com.sap.vmc.dataexchange.impl;

import com.sap.vmc.autojava.JobStep;
import com.sap.vmc.autojava.exception.AutoJavaException;
import com.sap.vmc.core.sharing.CopyOnlySharedClosure;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class CleanUpJob implements JobStep
{
    public static final String JOB_NAME = "DataExchange.CleanUpJob";
    private static final Location LOC = Location.getLocation("com.sap.vmc.dataexchange.CleanUpJob");
    
	public void execute(Map globalJobData, Properties props)
		throws AutoJavaException
	{
		final boolean traceOn = LOC.beInfo();
		final boolean traceOnPath = traceOn && LOC.bePath();
		final boolean traceOnDebug = traceOnPath && LOC.beDebug();
		if (traceOnPath)
			LOC.entering("execute()");

		// Taken once, so every container is judged against the same instant and the elapsed time
		// logged at the end is measured from it.
		Date now = new Date();
		ContainerImpl.AdministrationInfo adminInfo;
		int deleted = 0;
		for (Iterator it = ContainerImpl.ADMIN_SHARING_DOMAIN.copyOnlySharedClosures().iterator();
		     it.hasNext();)
		{
			CopyOnlySharedClosure adminClosure = (CopyOnlySharedClosure)it.next();
			String closureName = adminClosure.getName();
			if (traceOnDebug)
				LOC.debugT("Found admin shared closure " + closureName);

            boolean copyOnly = true;
			boolean expired = false;
			if (traceOnDebug)
				LOC.debugT("Getting admin info data from shared closure.");
			adminInfo = (ContainerImpl.AdministrationInfo)adminClosure.copy();
			// A container without admin data is skipped and nothing of it is deleted.
			if (adminInfo == null)
			{
				if (traceOnDebug)
					LOC.debugT("Administration data of container {0} is empty -- skipped.", Args.set(closureName));
				continue;
			}

            // A container not marked read-only has its data looked up as a copy-only closure, a
            // read-only one as a mappable closure.
            copyOnly = !adminInfo.isReadOnly;
			if (traceOnDebug)
				LOC.debugT("Bind count of container {0} is {1}", Args.set(closureName, adminInfo.bindCount));
			// A bind count of zero expires the container whatever its date; otherwise it expires
			// only when the expire date is strictly before now.
			if (adminInfo.bindCount == 0)
			{
				LOC.debugT("Data exchange container {0} expired because of binds count.", Args.set(closureName));
				expired = true;
			}
			else if (adminInfo.expireDate.before(now))
			{
				LOC.debugT("Data exchange container {0} expired because of expired date.", Args.set(closureName));
				expired = true;
			}
			else if (traceOnDebug)
			{
				// For example, an expire date 2500 ms after now logs 2.5 seconds.
				double secondsToLive = (adminInfo.expireDate.getTime() - now.getTime())/1000.;
				LOC.debugT("Data exchange container {0}: time to live = {1} sec",
                 Args.set(closureName, secondsToLive));
			}

			if (!expired)
				continue;

			// Admin closure
			if (traceOnDebug)
				LOC.debugT("Deleting admin shared closure {0}", Args.set(closureName));
			// The data closure is found by the admin closure's name.
			adminClosure.delete();

			// Data closure
			if (traceOnDebug)
				LOC.debugT("Deleting data shared closure {0}", Args.set(closureName));
            if (copyOnly)
            {
            	CopyOnlySharedClosure dataClosure = 
                    ContainerImpl.DATA_SHARING_DOMAIN.getCopyOnlySharedClosure(closureName);
			    dataClosure.delete();
            }
            else
            {
				MappableSharedClosure dataClosure = 
                    ContainerImpl.DATA_SHARING_DOMAIN.getMappableSharedClosure(closureName);
			    dataClosure.delete();
            }
			++deleted;
		}

		// The summary is logged only when at least one container was deleted.
		if (traceOn && deleted > 0)
		{
			long time = System.currentTimeMillis() - now.getTime();
			LOC.infoT("Deleted {0} data exchange containers in {1} ms.", Args.set(deleted, time));
		}

		if (traceOnPath)
			LOC.exiting("execute()");
	}
}
