package com.sap.vmc.monitor.e2e;

/**
 * The monitor is responsible for making this data available after the
 * processing on the current container has been finished.
 *
 */
public class E2EResultMonitor {

    /**
     * Returns information about the requests identified by the given guid, connection id
     * and connection counter.
     *
     * @param guid       the guid of the request or null for the connection summary.
     * @param connID     the connectionId of the request or
     *                   the connection summary (see guid above) or null for all requests
     * @param connCnt    the counter of the request or the counter summary
     *
     * @return the request results, as provided by the delegate.
     */

    public static E2EResult[] getTopRequests(String guid,
                                             String connID,
                                             Long connCnt) {
        // Pure forwarding: the delegate must be assigned before any call. Null arguments are
        // passed through unchanged, since null carries the meaning "summary" or "all requests"
        // here.
        return delegate.getTopRequests(guid, connID, connCnt);
    }
    /**
     * Returns information about methods of the given request(s).
     *
     * @param requestName  the name of the request
     * @param guid         the guid of the request
     * @param connID       the connectionId of the request
     * @param connCounter  the counter of the request
     * @param sortKey      one of the E2EResult sort constants
     *
     * @return the method results, as provided by the delegate.
     *
     */
    public static E2EResult[] getTopMethods(String requestName,
                                            String guid,
                                            String connID,
                                            Long connCounter,
                                            int sortKey) {
        // The sortKey is passed through unchecked, so the delegate decides how to treat values
        // outside the E2EResult sort constants.
        return delegate.getTopMethods(requestName, guid, connID, connCounter, sortKey);
    }

    /**
     * Provides the trace of method calls in the corresponding request.
     *
     * @param guid          the guid of a particular request.
     * @param connID      the connectionId of a particular request.
     * @param connCounter the counter of a particular request.
     *
     * @return Array of trace entries.
     */

    public static E2ETraceResult[] getMethodTrace(String guid, String connID,
                                                  Long connCounter) {

        // Forwards unchanged. Ordering of the returned entries is up to the delegate;
        // E2ETraceResult.sortByStartTime can order them by start.
        return delegate.getMethodTrace(guid, connID, connCounter);
    }

    /**
     * The implementation all methods of this class forward to.
     */
    protected static IE2EResultMonitorDelegate delegate;


}
