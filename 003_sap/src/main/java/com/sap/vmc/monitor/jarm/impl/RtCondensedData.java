package com.sap.vmc.monitor.jarm.impl;

import java.io.Serializable;
import java.util.SortedMap;

/**
 * The condensed JARM data of the whole system, kept in shared memory by DataCondenser: request
 * totals, the components and users by name, and the top request lists, whose entries name the
 * shared closures of the listed requests.
 */
public class RtCondensedData implements Serializable {

    // --- requests
    protected long reqFirstTS;
    /**
     * Totals since resetReqTS. reqFirstTS stays 0 until the first request after a reset.
     */
    protected int reqAccNr;
    protected long reqAccTime;
    protected long reqAccCpuTime;
    protected long reqAccAllocMem;
    protected long reqAccTransferBytes;
    protected int reqAccOutDataFilled;
    protected long reqAccOutData;
    protected int reqAccInDataFilled;
    protected long reqAccInData;
    protected int reqAccComp;
    protected int reqAccStatusOk;
    protected int reqAccStatusCompNotClosed;
    protected int reqAccStatusEndForced;
    protected int reqCompLevelBasic;
    protected int reqCompLevelMedium;
    protected int reqCompLevelDetail;

    // --- top requests and the shared memory their data takes
    protected TopList topReqTime;
    protected TopList topReqOutData;
    protected TopList topReqCpuTime;
    protected TopList topReqAllocMem;
    protected TopList topReqTransferBytes;
    /**
     * The shared memory size of the listed requests; lowered when a dropped request's closure is
     * deleted.
     */
    protected long top_req_size;

    // --- components and users
    protected SortedMap compByName;
    /**
     * Counts the entries of compByName and is compared with COMPNUMTHRESHOLD.
     */
    protected int compNum;
    protected SortedMap userByName;
    /**
     * The size of userByName after the last user was added.
     */
    protected int reqAccUserNr;

    // --- last resets
    protected long resetReqTS;
    protected long resetCompTS;
    protected long resetUserTS;
}
