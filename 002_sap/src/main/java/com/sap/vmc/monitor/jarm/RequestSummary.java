package com.sap.vmc.monitor.jarm;

import java.io.Serializable;

/**
 * The requests since the last reset, accumulated.
 */
public class RequestSummary implements Serializable
{
    public long reqFirstTS;
    public int reqAccNr;
    public long reqAccTime;
    public long reqAvgTime;
    public long reqAccCpuTime;
    public long reqAvgCpuTime;
    public long reqAccAllocMem;
    public long reqAvgAllocMem;
    public long reqAccTransferBytes;
    public long reqAvgTransferBytes;
    public long reqPerSec;
    public int reqAccOutDataFilled;     // number of requests that reported output data
    public long reqAccOutData;
    public long reqAvgOutData;
    /**
     * These three count the requests by the reqStatus they ended with.
     */
    public int reqAccStatusOk;
    public int reqAccStatusCompNotClosed;
    public int reqAccStatusEndForced;
    public int reqCompLevelBasic;
    public int reqCompLevelMedium;
    public int reqCompLevelDetail;
    public int reqAccComp;
    public int reqAvgComp;
    public int reqAccUserNr;
    /**
     * Requests, components and users are reset separately, each with its own timestamp.
     */
    public long resetReqTS;
    public long resetCompTS;
    public long resetUserTS;
}
