package com.sap.util.monitor.jarm.impl;

import com.sap.util.monitor.jarm.IMonitor;
import com.sap.util.monitor.jarm.TaskMonitor;
import com.sap.vmc.monitor.jarm.ITaskMonitorDelegate;

/**
 * Class TaskMonitorDelegate adapts the tc/vmc task monitor delegate to the
 * tc/jmx TaskMonitor API and wraps the returned monitors in MonitorProxy.
 */
public class TaskMonitorDelegate implements TaskMonitor.ITaskMonitorDelegate {
    
    private com.sap.vmc.monitor.jarm.ITaskMonitorDelegate vmcDelegate;

    private IMonitor localMonitor;    
    
    private com.sap.vmc.monitor.jarm.IMonitor localVmcMonitor = null;
    
    /**
     * Creates the delegate wrapping the given tc/vmc delegate.
     */
    protected TaskMonitorDelegate(
        com.sap.vmc.monitor.jarm.ITaskMonitorDelegate vmcDelegate) {
        this.vmcDelegate = vmcDelegate;
    }
        
	public IMonitor getRequestMonitor(String userName, String reqName) {
	    com.sap.vmc.monitor.jarm.IMonitor newMnitor = vmcDelegate.getRequestMonitor(userName, reqName);
	    if (newMnitor == null) return null;
	    // A proxy is kept only for the latest tc/vmc monitor. The same monitor returns the same
	    // proxy, and a different one replaces both references. These fields are read and updated
	    // together under the instance lock.
	    synchronized (this) {
	    if (newMnitor.equals(localVmcMonitor)) {
	        return localMonitor;
        }

	    //otherwise a new monitor was created - we must update the references
	    localMonitor = new MonitorProxy(newMnitor);
	    localVmcMonitor = newMnitor;
	    return localMonitor;
	    }
	}



}
