package com.sap.vmc.monitor.jarm.impl;

import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.monitor.jarm.CompSingleOverview;
import com.sap.vmc.monitor.jarm.RequestOverview;
import com.sap.vmc.monitor.jarm.TaskOverview;
import com.sap.vmc.util.Utility;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * The data of one finished request, kept in the shared request domain under its GUID. The
 * condenser adds it to the condensed data; it stays in shared memory while a top request list
 * names it.
 */
public class JarmCollectedData implements Serializable {

    /**
     * Looked up once, when the class loads.
     */
    private static final SharingDomain req_domain = SharingDomain.getSharingDomainByFullName(RtConfig.REQ_DOMAIN);

    protected String reqGUID;

    private String userName;
    private String reqName;
    private String reqDescr;
    private int reqStatus;
    private long reqTS;
    private long reqTSus;
    private long reqTime;
    private long reqCpuTime;
    private long reqAllocMem;
    private long reqTransferBytes;
    private int reqOutData;
    private int reqComp;
    private int reqCompLevel;
    private String compNetTimeName;
    private long compNetTime;
    private String compNetCpuTimeName;
    private long compNetCpuTime;
    private String compNetAllocMemName;
    private long compNetAllocMem;
    private String compNetTransferBytesName;
    private long compNetTransferBytes;
    private String compOutDataName;
    private int compOutData;

    private CompSingleOverview[] compOverview;
    private Serializable[] compPropSingle;

    /**
     * Takes the values of the ended request and the overviews of its components, in start order.
     */
    protected JarmCollectedData(JarmRequest req, int reqStatusParam, int compCount, int compLevel) {
        // A new GUID per request; it keys the request in the shared domain and names it in the top
        // lists.
        reqGUID = Utility.generateGuid();
        userName = req.userName;
        reqName = req.reqName;
        reqDescr = req.reqDescr;
        reqStatus = reqStatusParam;
        reqTS = req.reqTS;
        reqTSus = req.startElapsedTS;
        reqTime = req.reqTime;
        reqCpuTime = req.reqCpuTime;
        reqAllocMem = req.reqAllocMem;
        reqTransferBytes = req.reqTransferBytes;
        reqOutData = req.reqOutData;
        reqComp = compCount;
        reqCompLevel = compLevel;
        compNetTimeName = req.compNetTimeName;
        compNetTime = req.compNetTime;
        compNetCpuTimeName = req.compNetCpuTimeName;
        compNetCpuTime = req.compNetCpuTime;
        compNetAllocMemName = req.compNetAllocMemName;
        compNetAllocMem = req.compNetAllocMem;
        compNetTransferBytesName = req.compNetTransferBytesName;
        compNetTransferBytes = req.compNetTransferBytes;
        compOutDataName = req.compOutDataName;
        compOutData = req.compOutData;

        // Without components both arrays stay null, and condensing skips the component part.
        if (compCount > 0) {
            boolean compPropSwitchOn = RtConfig.data.initCompPropGetSwitch == RtConfig.SWITCHON;
            compOverview = new CompSingleOverview[compCount];
            compPropSingle = new Serializable[compCount];
            JarmComponent comp = req.jarmTask.firstCompElem;
            // Walks the succ chain from firstCompElem, so the chain must hold at least compCount
            // elements, or comp becomes null.
            for (int i = 0; i < compCount; i++) {
                compOverview[i] = comp.getCompOverview(this, 1, compPropSwitchOn, true);
                compPropSingle[i] = comp.compPropSingle;
                comp = comp.succ;
            }
        }
    }

    /**
     * Returns null for retOverview 0, else the request's overview with one task. A traceDataType
     * of 1 (request header only) leaves out the components.
     */
    protected RequestOverview getRequestOverview(int retOverview, int partnerDataRetType, int traceDataType) {
        if (retOverview == 0) {
            return null;
        }
        RequestOverview ov = new RequestOverview();
        ov.reqGUID = reqGUID;
        ov.userName = userName;
        ov.reqName = reqName;
        ov.reqDescr = reqDescr;
        ov.reqStatus = reqStatus;
        ov.reqTS = reqTS;
        ov.reqTSus = reqTSus;
        ov.reqTime = reqTime;
        ov.reqCpuTime = reqCpuTime;
        ov.reqAllocMem = reqAllocMem;
        ov.reqTransferBytes = reqTransferBytes;
        ov.reqOutData = reqOutData;
        ov.reqComp = reqComp;
        ov.reqCompLevel = reqCompLevel;
        ov.compNetTimeName = compNetTimeName;
        ov.compNetTime = compNetTime;
        ov.compNetCpuTimeName = compNetCpuTimeName;
        ov.compNetCpuTime = compNetCpuTime;
        ov.compNetAllocMemName = compNetAllocMemName;
        ov.compNetAllocMem = compNetAllocMem;
        ov.compNetTransferBytesName = compNetTransferBytesName;
        ov.compNetTransferBytes = compNetTransferBytes;
        ov.compOutDataName = compOutDataName;
        ov.compOutData = compOutData;

        TaskOverview task = new TaskOverview();
        task.taskName = reqName;
        task.taskStatus = reqStatus;
        task.taskTS = reqTS;
        task.taskTime = reqTime;
        task.taskCpuTime = reqCpuTime;
        task.taskAllocMem = reqAllocMem;
        task.taskTransferBytes = reqTransferBytes;
        task.taskOutData = reqOutData;
        // The overview gets this object's own array, not a copy.
        task.compOverview = (traceDataType == 1) ? null : compOverview;
        ov.taskOverview = new TaskOverview[] { task };
        return ov;
    }

    /**
     * Adds the request to the request totals, its user and its components. Status 1 counts as a
     * component not closed, 2 and 3 as an end forced by too many components. New users and
     * components are taken only below their thresholds.
     */
    protected void condensData(RtCondensedData data) {
        // 0 means no request since the last reset, so the first condensed request sets it.
        if (data.reqFirstTS == 0) {
            data.reqFirstTS = reqTS;
        }
        data.reqAccNr++;
        // An unmeasured -1 adds 0, while reqAccNr still counts the request.
        data.reqAccTime += (reqTime != -1) ? reqTime : 0;
        data.reqAccCpuTime += (reqCpuTime != -1) ? reqCpuTime : 0;
        data.reqAccAllocMem += (reqAllocMem != -1) ? reqAllocMem : 0;
        data.reqAccTransferBytes += (reqTransferBytes != -1) ? reqTransferBytes : 0;
        if (reqOutData >= 0) {
            data.reqAccOutDataFilled++;
            data.reqAccOutData += reqOutData;
        }
        data.reqAccComp += reqComp;

        // Every status other than 0 and 1 counts as an end forced.
        switch (reqStatus) {
            case 0:
                data.reqAccStatusOk++;
                break;
            case 1:
                data.reqAccStatusCompNotClosed++;
                break;
            default:
                data.reqAccStatusEndForced++;
                break;
        }
        // Every level other than basic and medium counts as detail.
        switch (reqCompLevel) {
            case RtConfig.LOGLEVELBASIC:
                data.reqCompLevelBasic++;
                break;
            case RtConfig.LOGLEVELMEDIUM:
                data.reqCompLevelMedium++;
                break;
            default:
                data.reqCompLevelDetail++;
                break;
        }

        if (data.userByName == null) {
            data.userByName = new TreeMap();
        }
        // userName must not be null, since the TreeMap orders by natural order.
        // JarmRequest.endRequest replaces null with " ".
        CondensedUser user = (CondensedUser) data.userByName.get(userName);
        // At the threshold, requests of new users go only into the totals, not into a user entry.
        if (user == null && data.userByName.size() < RtConfig.USERNUMTHRESHOLD) {
            user = new CondensedUser(userName);
            data.userByName.put(userName, user);
            // Kept equal to the map size.
            data.reqAccUserNr = data.userByName.size();
        }
        if (user != null) {
            user.addRequest(reqTS, reqTime);
        }

        if (compOverview != null) {
            if (data.compByName == null) {
                data.compByName = new TreeMap();
            }
            for (int i = 0; i < compOverview.length; i++) {
                String name = compOverview[i].compName;
                CondensedComponent comp = (CondensedComponent) data.compByName.get(name);
                // At the threshold, runs of new components are dropped. A name that appears twice
                // in one request adds two runs to the same entry.
                if (comp == null && data.compNum < RtConfig.COMPNUMTHRESHOLD) {
                    comp = new CondensedComponent(name);
                    data.compByName.put(name, comp);
                    data.compNum++;
                }
                if (comp != null) {
                    comp.addRun(compOverview[i], compPropSingle[i]);
                }
            }
        }
    }

    /**
     * Enters the request, named by the closure ref, into the top lists by time, output data, CPU
     * time, allocated memory and transferred bytes. A request that drops out of the last list
     * naming it is removed from shared memory. Returns whether a list took the request.
     */
    protected boolean updTopRequests(RtCondensedData data, String ref) {
        // Read only when the lists are created; a later change of the setting does not resize
        // existing lists.
        int size = RtConfig.data.initNrReqTops;
        // All five lists are created together, so checking one is enough.
        if (data.topReqTime == null) {
            data.topReqTime = new TopList(size, 0L);
            data.topReqOutData = new TopList(size, 0L);
            data.topReqCpuTime = new TopList(size, 0L);
            data.topReqAllocMem = new TopList(size, 0L);
            data.topReqTransferBytes = new TopList(size, 0L);
        }
        boolean taken = false;
        // |= rather than ||, so every list is offered the request even after one has taken it.
        taken |= insertTop(data, data.topReqTime, ref, reqTime);
        taken |= insertTop(data, data.topReqOutData, ref, reqOutData);
        taken |= insertTop(data, data.topReqCpuTime, ref, reqCpuTime);
        taken |= insertTop(data, data.topReqAllocMem, ref, reqAllocMem);
        taken |= insertTop(data, data.topReqTransferBytes, ref, reqTransferBytes);
        return taken;
    }

    private boolean insertTop(RtCondensedData data, TopList list, String ref, long value) {
        TopStruct elem = new TopStruct(ref, reqName, value);
        // insertElem returns the element that dropped out; the new element itself means the list
        // refused it.
        TopStruct freed = list.insertElem(elem);
        if (freed == elem) {
            return false;
        }
        // Checked after the insert, so the list just changed no longer names the freed request.
        // Its closure is deleted only when no list names it; a null obj has no closure.
        if (freed.obj != null
            && !data.topReqTime.contains(freed.obj) && !data.topReqOutData.contains(freed.obj)
            && !data.topReqCpuTime.contains(freed.obj) && !data.topReqAllocMem.contains(freed.obj)
            && !data.topReqTransferBytes.contains(freed.obj)) {
            MappableSharedClosure closure = req_domain.getMappableSharedClosure((String) freed.obj);
            // The size is read before the closure is deleted.
            data.top_req_size -= closure.getSize();
            closure.delete();
        }
        return true;
    }
}
