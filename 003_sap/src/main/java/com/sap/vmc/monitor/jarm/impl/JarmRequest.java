package com.sap.vmc.monitor.jarm.impl;

import com.sap.vmc.monitor.jarm.IPerfMeasurement;
import com.sap.vmc.monitor.jarm.RequestOverview;

/**
 * The request of a JarmTask: its names, its start readings, whether it is monitored and which
 * trace data its recipients want; at its end the measured values and the most expensive
 * components.
 */
public class JarmRequest {

    protected JarmTask jarmTask;

    protected String userName;
    protected String reqName;
    protected String reqDescr;
    protected long reqTS;
    protected long startElapsedTS;
    private long startCpuTS;
    private long startAllocMemS;
    private long startTransferBytesS;

    protected boolean monitorIsOn;
    protected int traceDataType;

    protected long reqTime;
    protected long reqCpuTime;
    protected long reqAllocMem;
    protected long reqTransferBytes;
    protected int reqOutData;

    // --- most expensive components (see JarmTask.getExpensiveComps)
    protected long compNetTime;
    protected String compNetTimeName;
    protected long compNetCpuTime;
    protected String compNetCpuTimeName;
    protected long compNetAllocMem;
    protected String compNetAllocMemName;
    protected long compNetTransferBytes;
    protected String compNetTransferBytesName;
    protected int compOutData;
    protected String compOutDataName;

    protected JarmRequest(JarmTask task, String userNameParam, String reqNameParam, long currentTS,
                          long elapsedTS, long cpuTS, long allocMemS, long transferBytesS, int startTrace) {
        jarmTask = task;
        userName = userNameParam;
        reqName = reqNameParam;
        reqTS = currentTS;
        startElapsedTS = elapsedTS;
        startCpuTS = cpuTS;
        startAllocMemS = allocMemS;
        startTransferBytesS = transferBytesS;
        // Read once at the start, so a switch change affects only later requests.
        monitorIsOn = RtConfig.data.initMonitorSwitch == RtConfig.SWITCHON;
        traceDataType = startTrace;
    }

    /**
     * Measures the request, hands it to the trace data recipients that still want it, stores it
     * for condensing when it is monitored and frees the task. Returns the request's overview when
     * retOverview is not 0, else null.
     */
    protected RequestOverview endRequest(int retOverview, int taskEndStatus, int dataLength, int compCount,
                                         long elapsedTS, long cpuTS, long allocMemS, long transferBytesS,
                                         int compLevel) {
        IPerfMeasurement measure = JarmTask.sysMeasure;

        // -1 marks a value the measurement cannot supply; the condensers leave -1 out of their
        // sums.
        reqTime = measure.availElapsedTime() ? measure.getDifferenceElapsedTime(startElapsedTS, elapsedTS) : -1;
        reqCpuTime = measure.availCpuTime() ? measure.getDifferenceCpuTime(startCpuTS, cpuTS) : -1;
        reqAllocMem = measure.availAllocatedMemory() ? measure.getDifferenceAllocatedMemory(startAllocMemS, allocMemS) : -1;
        reqTransferBytes = measure.availTransferedIO() ? measure.getDifferenceTransferedIO(startTransferBytesS, transferBytesS) : -1;
        reqOutData = dataLength;
        // Replaced so that the user map of the condensed data never sees a null key.
        if (userName == null) {
            userName = " ";
        }

        // Net values first, because the most expensive components are chosen from them.
        jarmTask.compFillNetValues();
        jarmTask.getExpensiveComps();

        // The recipients asked at the start are asked again with the measured values.
        int traceType = (traceDataType != 0) ? jarmTask.checkTrace(false, traceDataType) : 0;

        // Created after getExpensiveComps, because the constructor copies the expensive-component
        // fields and reads the component chain.
        JarmCollectedData collected = new JarmCollectedData(this, taskEndStatus, compCount, compLevel);
        if (monitorIsOn) {
            ReadyRequestList.putReadyRequestList(collected);
        }
        if (traceType != 0) {
            // Passes 1, so the recipients always get an overview, whatever the caller asked for.
            jarmTask.provideTraceData(collected.getRequestOverview(1, 1, traceType));
        }
        RequestOverview reqOverview = collected.getRequestOverview(retOverview, 1, 0);

        // Last, after the collected data has read the task's component chain.
        jarmTask.freeTask();
        return reqOverview;
    }
}
