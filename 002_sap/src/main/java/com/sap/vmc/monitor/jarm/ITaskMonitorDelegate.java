package com.sap.vmc.monitor.jarm;

/**
 * Implementation interface behind TaskMonitor.
 */
public interface ITaskMonitorDelegate {

    /**
     * Reached through TaskMonitor.getRequestMonitor once ConfMonitor.setDelegates has installed
     * it.
     */
    public IMonitor getRequestMonitor(String userName, String reqName);
}
