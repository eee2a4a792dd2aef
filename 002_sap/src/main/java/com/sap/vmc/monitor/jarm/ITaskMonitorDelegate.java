package com.sap.vmc.monitor.jarm;

/**
 * Implementation interface behind TaskMonitor.
 */
public interface ITaskMonitorDelegate {

    public IMonitor getRequestMonitor(String userName, String reqName);

    /**
     * @param delay true if the request started before this call, at the
     *        values given
     */
    public IMonitor getRequestMonitor(String userName, String reqName, boolean delay,
            PerfMeasurementStruct perfMeasurementValues);

    /**
     * @return the measured values of the current thread now
     */
    public PerfMeasurementStruct getCurrantSnapShot();
}
