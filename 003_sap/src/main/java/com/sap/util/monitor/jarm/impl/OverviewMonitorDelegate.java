/*
 * Answers the overview queries of the tc/jmx OverviewMonitor by calling the corresponding tc/vmc
 * delegate method and converting the returned objects with ClassMapper. Array results follow one
 * pattern: a null array is returned as null. Otherwise a new array of the same length is filled
 * index by index with mapped elements. Four of the queries pass the constant 1 as an extra
 * argument that the tc/jmx signatures lack, while getTopUsers and resetMonitorData forward their
 * arguments unchanged.
 */
package com.sap.util.monitor.jarm.impl;

import com.sap.util.monitor.jarm.ApplThreadOverview;
import com.sap.util.monitor.jarm.ComponentOverview;
import com.sap.util.monitor.jarm.OverviewMonitor;
import com.sap.util.monitor.jarm.RequestOverview;
import com.sap.util.monitor.jarm.RequestSummary;
import com.sap.util.monitor.jarm.UserOverview;
import com.sap.vmc.monitor.jarm.IOverviewMonitorDelegate;

/**
 * The JARM implementation for Monitorview API.
 * Forwards the calls to the tc/vmc IOverviewMonitorDelegate and maps the
 * results to the tc/jmx data classes.
 */
public class OverviewMonitorDelegate implements OverviewMonitor.IOverviewMonitorDelegate {

    /**
     * Assigned only in the constructor and consulted by every query; nothing is cached between
     * calls.
     */
    private com.sap.vmc.monitor.jarm.IOverviewMonitorDelegate delegate;
    
    /**
     * Creates the delegate wrapping the given tc/vmc delegate.
     */
    protected OverviewMonitorDelegate(
        com.sap.vmc.monitor.jarm.IOverviewMonitorDelegate delegate) {
        this.delegate = delegate;
    }
    
    
	/**
	 * No extra argument is needed here. For example, four thread overviews from the delegate give
	 * a four-element array, and any null entry stays null at its index.
	 */
	public ApplThreadOverview[] getApplThreads() {
	    com.sap.vmc.monitor.jarm.ApplThreadOverview[] overview = delegate.getApplThreads();
	    if (overview == null) return null;
	    
	    ApplThreadOverview[] result = new ApplThreadOverview[overview.length];
	    for (int i = 0; i < result.length; i++) {
	        result[i] = ClassMapper.mapApplThreadOverview(overview[i]);
        }
        return result;
	}

    public RequestOverview[] getTopRequests(
        int retOverview,
        int criterion,
        String namePattern,
        int maxResults) {
        // the tc/vmc delegate is always queried with data collector type 1
        com.sap.vmc.monitor.jarm.RequestOverview[] overview = delegate.getTopRequests(retOverview, criterion, 1, namePattern, maxResults);
        
	    if (overview == null) return null;
	    
	    RequestOverview[] result = new RequestOverview[overview.length];
	    for (int i = 0; i < result.length; i++) {
	        result[i] = ClassMapper.mapRequestOverview(overview[i]);
        }
        
        return result;
        
    }


	/**
	 * The summary is a single object, so it is mapped directly, and a null summary yields null.
	 */
	public RequestSummary getSummaryOfRequests() {
	    return ClassMapper.mapRequestSummary(
	        delegate.getSummaryOfRequests(1));
	}


	/**
	 * The constant 1 is inserted as the second argument, between criterion and namePattern.
	 */
	public ComponentOverview[] getTopComponents(
	    int criterion,
	    String namePattern,
	    int maxResults) {
	    com.sap.vmc.monitor.jarm.ComponentOverview[] overview = 
	        delegate.getTopComponents(criterion, 1, namePattern, maxResults);

        if (overview == null) return null;
	    
	    ComponentOverview[] result = new ComponentOverview[overview.length];
	    for (int i = 0; i < result.length; i++) {
	        result[i] = ClassMapper.mapComponentOverview(overview[i]);
        }
        return result;
	    
	}


	/**
	 * Here the constant 1 is the first argument, ahead of namePattern and maxResults.
	 */
	public ComponentOverview[] getComponents(
	    String namePattern,
	    int maxResults) {
	    com.sap.vmc.monitor.jarm.ComponentOverview[] overview = 
	        delegate.getComponents(1, namePattern, maxResults);

        if (overview == null) return null;
	    
	    ComponentOverview[] result = new ComponentOverview[overview.length];
	    for (int i = 0; i < result.length; i++) {
	        result[i] = ClassMapper.mapComponentOverview(overview[i]);
        }
        return result;
	}


	public UserOverview[] getTopUsers(
	    int criterion,
	    String namePattern,
	    int maxResults) {
	    // Unlike the request and component queries, this call adds no constant argument.
	    com.sap.vmc.monitor.jarm.UserOverview[] overview = delegate.getTopUsers(criterion, namePattern, maxResults);
	    
        if (overview == null) return null;
	    
	    UserOverview[] result = new UserOverview[overview.length];
	    for (int i = 0; i < result.length; i++) {
	        result[i] = ClassMapper.mapUserOverview(overview[i]);
        }
        return result;
	    
	}


	/**
	 * criterion is passed through unchanged, and nothing is returned, so no mapping is involved.
	 */
	public void resetMonitorData(int criterion) {
	    delegate.resetMonitorData(criterion);
	}

}
