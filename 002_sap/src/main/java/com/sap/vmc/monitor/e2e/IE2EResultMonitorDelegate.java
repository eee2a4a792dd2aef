package com.sap.vmc.monitor.e2e;

/**
 * The monitor is responsible  for making this data  available after the
 * processing on the current container has been finished.
 *
 */
public interface IE2EResultMonitorDelegate {

    /**
     * A null guid selects the connection summary, and a null connID selects all requests, as
     * documented on E2EResultMonitor.
     */
    public E2EResult[] getTopRequests(String guid, String connID, Long connCnt);

    public E2EResult[] getTopMethods(String requestName, String guid, String connID, Long connCounter, int sortKey);

    /**
     * Implementations back E2EResultMonitor.getMethodTrace directly.
     */
    public E2ETraceResult[] getMethodTrace(String guid, String connID, Long connCounter);

}
