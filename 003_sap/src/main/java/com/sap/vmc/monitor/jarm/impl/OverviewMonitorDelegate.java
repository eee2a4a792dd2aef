/*
 * Serves the JARM overview monitor interface by forwarding each query to JarmThread,
 * VmThreadController or DataCondenser. When RtConfig.data.initCondensedOverview is 1, every
 * request, component and user query and the reset first run a condensing pass before reading the
 * condensed data. Otherwise they read only what earlier passes produced. VM thread data is
 * returned only while the VM thread overview switch is on.
 */
package com.sap.vmc.monitor.jarm.impl;

import com.sap.vmc.monitor.jarm.ApplThreadOverview;
import com.sap.vmc.monitor.jarm.ApplVmThreadOverview;
import com.sap.vmc.monitor.jarm.ComponentOverview;
import com.sap.vmc.monitor.jarm.IOverviewMonitorDelegate;
import com.sap.vmc.monitor.jarm.RequestOverview;
import com.sap.vmc.monitor.jarm.RequestSummary;
import com.sap.vmc.monitor.jarm.UserOverview;

public class OverviewMonitorDelegate implements IOverviewMonitorDelegate
{

    public ApplThreadOverview[] getApplThreads()
    {
        // Reads thread data directly from JarmThread; no condensing is involved.
        return JarmThread.getApplThreads();
    }

    public RequestOverview[] getTopRequests(int retOverview, int criterion,
            int partnerData, String namePattern, int maxResults)
    {

        // The int status from condenseData is discarded, so the query proceeds no matter what the
        // pass reports.
        if (RtConfig.data.initCondensedOverview == 1)
        {
            DataCondenser.condenseData(); // ignore return value
        }

        return DataCondenser.getTopRequests(retOverview, criterion,
            partnerData, namePattern, maxResults);

    } // getTopRequests

    public RequestOverview[] getRequests(int retOverview, int partnerData,
            String namePattern, int maxResults)
    {

        if (RtConfig.data.initCondensedOverview == 1)
        {
            DataCondenser.condenseData(); // ignore return value
        }

        return DataCondenser.getRequests(retOverview, partnerData,
            namePattern, maxResults);

    } // getRequests

    /**
     * Same condense-then-read order as the list queries; partnerData is passed through unchanged.
     */
    public RequestSummary getSummaryOfRequests(int partnerData)
    {

        if (RtConfig.data.initCondensedOverview == 1)
        {
            DataCondenser.condenseData(); // ignore return value        
        }

        return DataCondenser.getSummaryOfRequests(partnerData);

    } // getSummaryOfRequests

    public ComponentOverview[] getTopComponents(int criterion, int partnerData,
            String namePattern, int maxResults)
    {

        if (RtConfig.data.initCondensedOverview == 1)
        {
            DataCondenser.condenseData(); // ignore return value 
        }

        return DataCondenser.getTopComponents(criterion, partnerData,
            namePattern, maxResults);

    } // getTopComponents

    public ComponentOverview[] getComponents(int partnerData,
            String namePattern, int maxResults)
    {

        if (RtConfig.data.initCondensedOverview == 1)
        {
            DataCondenser.condenseData(); // ignore return value        
        }

        return DataCondenser.getComponents(partnerData, namePattern,
            maxResults);

    }// getComponents

    public UserOverview[] getTopUsers(int criterion, String namePattern,
            int maxResults)
    {

        if (RtConfig.data.initCondensedOverview == 1)
        {
            DataCondenser.condenseData(); // ignore return value        
        }

        return DataCondenser.getTopUsers(criterion, namePattern, maxResults);

    } // getTopUsers

    public UserOverview[] getUsers(String namePattern, int maxResults)
    {

        if (RtConfig.data.initCondensedOverview == 1)
        {
            DataCondenser.condenseData(); // ignore return value
        }

        return DataCondenser.getUsers(namePattern, maxResults);

    } // getUsers

    public void resetMonitorData(int criterion)
    {

        // The condensing pass, when enabled, completes before resetCondensedData runs, so data
        // still waiting to be condensed is processed before the reset by criterion.
        if (RtConfig.data.initCondensedOverview == 1)
        {
            DataCondenser.condenseData();
        }
        DataCondenser.resetCondensedData(criterion);

    }

    public boolean isVmThreadMonitoringActive()
    {

        // Only the value 1 counts as active.
        if (RtConfig.data.initVmThreadOverviewSwitch == 1)
        {
            return true;
        }
        return false;

    }// isVmThreadMonitoringActive

    public ApplVmThreadOverview[] getApplVMThreads()
    {

        // Returns null, not an empty array, when the switch is 0, so callers must check for null.
        if (RtConfig.data.initVmThreadOverviewSwitch == 0)
        {
            return null;
        }

        return VmThreadController.getThreadOverview();

    } // getApplVMThreads

    /**
     * Forces a condensing pass regardless of initCondensedOverview and returns its status, which
     * the query methods ignore.
     */
    public int triggerCondesing()
    {

        return DataCondenser.condenseData();

    }  // triggerCondesing

    public RequestOverview getRequestData(String guid, int retOverview,
            int partnerData)
    {

        // Looks up one request without a condensing pass first, unlike the list queries; note that
        // guid moves to the last argument of getSingleRequest.
        return DataCondenser.getSingleRequest(retOverview, partnerData, guid);

    } // getRequestData

}
