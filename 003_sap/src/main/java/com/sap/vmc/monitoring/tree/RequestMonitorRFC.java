/*
 * Reports the state, request rate and average response time of the RFC container to a monitoring
 * tree. The constructor builds three attributes under this monitor's node and seeds the inherited
 * rate calculator and time-delta helper with the counters read from the shared monitoring context.
 * Each reportValues call maps that context again. If the container is running, it reports GREEN
 * and turns the counter changes since the previous call into a per-minute rate and a mean time per
 * request. If the container is not running, it reports only a YELLOW state and leaves both helpers
 * untouched.
 */
package com.sap.vmc.monitoring.tree;

import com.sap.mona.api.AlertValue;
import com.sap.mona.api.ExceedThresholds;
import com.sap.mona.api.MonitoringNode;
import com.sap.mona.api.MonitoringNodeProperties;
import com.sap.mona.api.PerfValueAttribute;
import com.sap.mona.api.PerformanceProperties;
import com.sap.mona.api.StatusLineAttribute;
import com.sap.mona.api.T100Message;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.monitoring.LogManager;
import com.sap.vmc.monitoring.MonitorNodeCreateException;
import com.sap.vmc.monitoring.MonitorTreeFactory;
import com.sap.vmc.monitoring.MonitorValueException;
import com.sap.vmc.monitoring.VMCMonitorException;
import com.sap.vmc.monitoring.shared.SharedContext;

/**
 * Reports monitoring data regarding the RFC request handling.
 */
public class RequestMonitorRFC extends RequestMonitor {

    /**
     * MTE class and description used in createMonitoringNode for the object node that holds all
     * three attributes.
     */
    private static final String RFC_CONTAINER_MTECLASS = "vmcRFCContainer";
    private static final T100Message RFC_CONTAINER_DESCRIPTION = new T100Message("CSM_VMC", 5);	
	
    //--container state
    private static final String CONTAINER_STATE = "State";
    private static final String CONTAINER_STATE_MTECLASS = "vmcRFCContainerState";
    private static final T100Message CONTAINER_STATE_DESCRIPTION = new T100Message("CSM_VMC", 120);	
	
    //--container requests per min
    private static final String REQUEST_RATE = "RFC Request Rate";
    private static final String REQUEST_RATE_MTECLASS = "vmcRFCRequestRate";
    private static final T100Message REQUEST_RATE_DESCRIPTION = new T100Message("CSM_VMC", 121);	
	
    //-- param req: <number> number of mSecs
    private static final String REQUEST_PROCESSING_TIME = "Response Time";
    private static final String REQUEST_PROCESSING_TIME_MTECLASS = "vmcRFCProcessingTime";
    private static final T100Message REQUEST_PROCESSING_TIME_DESCRIPTION = new T100Message("CSM_VMC", 122);	

    //-- param: State Values	
    private StatusLineAttribute containerState =
        MonitorTreeFactory.createStatusLineAttribute(getMTENode(),
                                                     CONTAINER_STATE,
                                                     CONTAINER_STATE_DESCRIPTION,
                                                     createStatusProperties(CONTAINER_STATE_MTECLASS));
    //-- param req: <number> /min
    private PerfValueAttribute requestRate;
    
    //-- param req: <number> number of mSecs
    private PerfValueAttribute processingTime;

    /**
     * Create a reporting node with all in tree monitoring attributes 
     * 
     * @param parent The parent node in which the reporting attributes will appear
     * @param inactivityTime Max. inactivity time for this monitor
     * @throws VMCMonitorException Error creating tree attributes.
     */
    public RequestMonitorRFC(MonitoringNode parent, int inactivityTime) throws VMCMonitorException {
        // Field initializers such as containerState run only after this super call returns, so
        // every attribute created in this class hangs under the node returned by getMTENode().
        super(parent,inactivityTime);

        // Number of RFC requests processed per minute
        PerformanceProperties prop = createPerformanceProperties(REQUEST_RATE_MTECLASS,
                                                                 (byte) 2,
                                                                 1,
                                                                 new ExceedThresholds(2147483646,Integer.MAX_VALUE),
                                                                 "/min");
        // Both thresholds of the rate attribute are the two largest int values, and the reported
        // rate is cast to int, so the value can never go above the upper one.
        requestRate = MonitorTreeFactory.createPerfValueAttribute(getMTENode(),
                                                                  REQUEST_RATE,
                                                                  REQUEST_RATE_DESCRIPTION,
                                                                  prop);

        // Average processing time of an RFC request
        prop = createPerformanceProperties(REQUEST_PROCESSING_TIME_MTECLASS,
                                           (byte) 2,
                                           1,
                                           new ExceedThresholds(60000,600000),
                                           "ms");
        // The processing-time attribute uses thresholds of 60000 and 600000 in the unit "ms",
        // matching the rounded millisecond average that reportValues reports.
        processingTime = MonitorTreeFactory.createPerfValueAttribute(getMTENode(),
                                                                     REQUEST_PROCESSING_TIME,
                                                                     REQUEST_PROCESSING_TIME_DESCRIPTION,
                                                                     prop);

        try {
            // The request counter, the current time and the total processing time are read here as
            // the first baseline, so the first reportValues call measures only the work done after
            // construction.
            SharedContext sharedContext = storageManager.mapSharedMonitorContext();
            requestRateCalculator.start(sharedContext.getRFCRequests(),System.currentTimeMillis());
            processingTimeDelta.init(sharedContext.getRFCProcessingTimeMillis());
        } catch (NotShareableException ex) {
            // A context that cannot be mapped stops node creation, and MONITOR_NAME as set in
            // createMonitoringNode names the failing monitor.
            throw new MonitorNodeCreateException(MONITOR_NAME,ex);
        }
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.monitoring.tree.RequestMonitor#reportValues()
     */
    public void reportValues() throws VMCMonitorException {
        // The timestamp is taken once, before any shared data is read, and it is the value passed
        // to lapMillis as the end of this interval.
        long timeStamp = System.currentTimeMillis();
        boolean debug = LogManager.beDebug();
        LogManager.debug("");
        SharedContext sharedContext = null;
        try {
            // The context is mapped again on every cycle rather than kept in a field. If that
            // fails, the cycle aborts with a MonitorValueException before any attribute is
            // reported.
            sharedContext = storageManager.mapSharedMonitorContext();
        } catch (NotShareableException ex) {
            throw new MonitorValueException(null,10,new String[] { MONITOR_NAME },"Couldn't map shared monitoring context",ex);
        }

        // first report the current state of the container. If the container 
        // is not there, we exit reporting cycle.
        if (sharedContext.isRFCContainerRunning()) {
            // rfc container is running
            containerState.report(AlertValue.GREEN, "running");
            // Only this branch advances requestRateCalculator and processingTimeDelta. An inactive
            // period therefore stays inside the next interval measured after the container runs
            // again.
            LogManager.debug("RFC Request Monitor: RFC container is running");
            double avgRequestProcessingTimeD = 0;
            double requestRateD;
            try {
                // lapMillis gives the rate for the interval that ends at timeStamp, and
                // getCounterDelta gives the number of requests counted in that same lap.
                // processingTimeDelta gives the milliseconds added since its last reading.
                requestRateD                    = requestRateCalculator.lapMillis(sharedContext.getRFCRequests(),timeStamp);
                long   rfcRequestCount          = requestRateCalculator.getCounterDelta();
                long   totalRequestProcessingTime  = processingTimeDelta.getDelta(sharedContext.getRFCProcessingTimeMillis());

                // If no request finished during the interval, the average stays 0 and no division
                // happens. For example, 12000 ms over 40 requests gives 300.0.
                if (rfcRequestCount > 0) {
                    avgRequestProcessingTimeD = (double) totalRequestProcessingTime/(double) rfcRequestCount;
                }
    
                if (debug) {
                    LogManager.debug("RFC Request Monitor: request rate [1/min]        = " + requestRateD);
                    LogManager.debug("RFC Request Monitor: last processed requests     = " + rfcRequestCount);
                    LogManager.debug("RFC Request Monitor: total processing time [ms]  = " + totalRequestProcessingTime);
                    LogManager.debug("RFC Request Monitor: avg. processing time [ms]   = " + avgRequestProcessingTimeD);
                }
            } catch (NotShareableException ex) {
                throw new MonitorValueException(null,10,new String[] { MONITOR_NAME },"Couldn't map shared monitoring context",ex);
            }
            
            // Both doubles are rounded before the int cast, so a rate of 2.5 is reported as 3 and
            // an average of 299.4 ms is reported as 299.
            requestRate.report((int) Math.round(requestRateD));
            processingTime.report((int) Math.round(avgRequestProcessingTimeD));
        } else {
            // rfc container is inactive...exit reporting cycle here.
            containerState.report(AlertValue.YELLOW, "inactive");
            // In this branch the rate and time attributes are not reported at all, so they keep
            // the values from the last active cycle.
            LogManager.debug("RFC Request Monitor: RFC container is inactive. Exiting reporting cycle...");
        }

    }

    /* (non-Javadoc)
     * @see com.sap.vmc.monitoring.tree.AbstractMonitor#createMonitoringNode()
     */
    protected MonitoringNode createMonitoringNode(MonitoringNode parent)throws VMCMonitorException {
        // MONITOR_NAME is assigned here, and the exception paths in the constructor and in
        // reportValues use it as their argument.
        MONITOR_NAME = "RFC  Container";
        return MonitorTreeFactory.createObjectNode(parent,
                                                   MONITOR_NAME,
                                                   RFC_CONTAINER_DESCRIPTION,
                                                   new MonitoringNodeProperties(RFC_CONTAINER_MTECLASS));
    }

}
