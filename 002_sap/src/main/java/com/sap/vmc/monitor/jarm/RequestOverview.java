package com.sap.vmc.monitor.jarm;

import java.io.Serializable;

/**
 * A finished request: its header, the component with the highest net time
 * (and CPU time, memory, transferred bytes, output data) and its tasks.
 */
public class RequestOverview implements Serializable
{
    public String reqGUID;
    public String userName;
    public String reqName;
    public String reqDescr;
    public int reqStatus;               // REQOK, REQCOMPNOTCLOSED, ...
    public long reqTS;
    public long reqTSus;
    public long reqTime;
    public long reqCpuTime;
    public long reqAllocMem;
    public long reqTransferBytes;
    /**
     * reqOutData and compOutData are int, unlike the long output sums of RequestSummary.
     */
    public int reqOutData;
    public int reqComp;                 // number of components
    public int reqCompLevel;
    /**
     * Each ...Name holds the component with the highest value of the field that follows it.
     */
    public String compNetTimeName;
    public long compNetTime;
    public String compNetCpuTimeName;
    public long compNetCpuTime;
    public String compNetAllocMemName;
    public long compNetAllocMem;
    public String compNetTransferBytesName;
    public long compNetTransferBytes;
    public String compOutDataName;
    public int compOutData;
    public TaskOverview[] taskOverview;
}
