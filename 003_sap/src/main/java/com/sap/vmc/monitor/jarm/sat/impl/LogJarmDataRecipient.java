/*
 * Renders a finished request as a block of trace lines. The block opens with a begin marker and a
 * single request line. Each component follows on its own line, indented by its level, with its
 * action lines one level deeper, and an end marker closes the block. Trace-on decisions are passed
 * on to the ISatCheck given at construction. All lines go through writeTraceLine, and timestamps
 * are formatted by the one shared formatter under its lock.
 */
package com.sap.vmc.monitor.jarm.sat.impl;

import com.sap.vmc.monitor.jarm.ActionOverview;
import com.sap.vmc.monitor.jarm.CompSingleOverview;
import com.sap.vmc.monitor.jarm.IJarmDataRecipient;
import com.sap.vmc.monitor.jarm.RequestOverview;
import com.sap.vmc.monitor.jarm.sat.ISatCheck;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats request, component and action data as trace lines.
 */
public class LogJarmDataRecipient implements IJarmDataRecipient {
    /**
     * A shared static SimpleDateFormat, which is not thread-safe, so it is only used while holding
     * its lock.
     */
    private static SimpleDateFormat formater = new SimpleDateFormat("d.MM.yyyy HH:mm:ss::SS");
    private ISatCheck iSatCheck;

    /**
     * Creates a recipient that delegates the trace-on checks to the given check.
     */
    protected LogJarmDataRecipient( ISatCheck iSatCheckParam) {
        // The check is stored as given, and both isTraceOn overloads rely on it being non-null.
        iSatCheck = iSatCheckParam;
    }
    
    public int getRecipientType() {
        return 0;
    }

    /**
     * Pure delegation: the answer comes entirely from the check given at construction.
     */
    public boolean isTraceOn(String userName, String reqName) {
        return iSatCheck.isTraceOn(userName, reqName);
    }

    public boolean isTraceOn(String userName, String reqName, long duration, int outData) {
        return iSatCheck.isTraceOn(userName, reqName, duration, outData);
    }

    public int getDataType() {
        return 2;
    }

    public boolean getDoCheck() {
        return true;
    }

    public boolean getForceTrace() {
        return true;
    }

    /**
     * The begin and end markers bracket everything written for one request, so a reader can group
     * the lines.
     */
    public void notifyAtRequestEnd(RequestOverview reqOverview) {
        writeTraceLine("[JARM_SAT_REQUESTTRACE_BEGIN]");
        logRequest(reqOverview);
        // Only the first task is read, and the loop runs reqComp times, not compOverview.length
        // times. So when reqComp is above zero, the array must be non-null and hold at least that
        // many entries.
        CompSingleOverview[] compOverview = reqOverview.taskOverview[0].compOverview;
        for (int i = 0; i < reqOverview.reqComp; i++)
            logComponent(compOverview[i]);
        writeTraceLine("[JARM_SAT_REQUESTTRACE_END]");
    }

    private void logRequest(RequestOverview reqOverview) {
        // The fields are appended in a fixed order. The description is added only when present, so
        // readers can rely on the earlier labels being there.
        StringBuffer traceMessage = new StringBuffer("    [request]    ");

        traceMessage.append("name: ");
        traceMessage.append(reqOverview.reqName);

        traceMessage.append(" user: ");
        traceMessage.append(reqOverview.userName);

        traceMessage.append(" status: ");
        traceMessage.append(reqOverview.reqStatus);

        traceMessage.append(" started: ");
        // The lock is held just for the format call, which keeps the shared formatter from being
        // used by two threads at once.
        synchronized (formater) { traceMessage.append(formater.format(new Date(reqOverview.reqTS))); }

        traceMessage.append(" time: ");
        traceMessage.append(reqOverview.reqTime);

        traceMessage.append(" data: ");
        traceMessage.append(reqOverview.reqOutData);

        traceMessage.append(" component entries: ");
        traceMessage.append(reqOverview.reqComp);

        if (reqOverview.reqDescr != null) {
            traceMessage.append(" description: ");
            traceMessage.append(reqOverview.reqDescr);
        }


        writeTraceLine(traceMessage.toString());
    }

    private void logComponent(CompSingleOverview compOverview) {
        // The indentation comes from the component's nesting level. Level 2, for instance, gives
        // eight spaces ahead of the component prefix.
        String indentation = levelIndentation(compOverview.level);
        int actionCount;
        StringBuffer traceMessage = new StringBuffer(indentation + "    [component]  ");

        traceMessage.append(" name: ");
        traceMessage.append(compOverview.compName);

        traceMessage.append(" started: ");
        synchronized (formater) { traceMessage.append(formater.format(new Date(compOverview.compStartTS))); }

        traceMessage.append(" time: ");
        traceMessage.append(compOverview.compGrossTime);

        traceMessage.append(" net time: ");
        traceMessage.append(compOverview.compNetTime);

        traceMessage.append(" data: ");
        traceMessage.append(compOverview.compOutData);

        // A null action array counts as zero actions, so no action lines follow.
        actionCount = compOverview.actionOverview != null ? compOverview.actionOverview.length : 0;

        if (compOverview.compDescr != null) {
            traceMessage.append(" description: ");
            traceMessage.append(compOverview.compDescr);
        }

        writeTraceLine(traceMessage.toString());

        // Actions are indented one level deeper than their component, so they sit visibly under
        // it.
        indentation = levelIndentation(compOverview.level + 1);
        for (int i = 0; i < actionCount; i++)
            logAction(indentation, compOverview.actionOverview[i]);
    }

    private void logAction(String indentation, ActionOverview actionOverview) {
        // The indentation is passed in by logComponent rather than computed here, so action lines
        // line up under their component.
        StringBuffer traceMessage = new StringBuffer(indentation + "    [action]     ");

        traceMessage.append("action started: ");
        synchronized (formater) { traceMessage.append(formater.format(new Date(actionOverview.actionTS))); }

        traceMessage.append(" text: ");
        traceMessage.append(actionOverview.actionText);

        writeTraceLine(traceMessage.toString());
    }

    /**
     * Four spaces per level. A level of zero or less yields an empty string, so such entries sit
     * at the base prefix.
     */
    private String levelIndentation(int level) {
        StringBuffer temp = new StringBuffer();
        for (int i = 0; i < level; i++)
            temp.append("    ");
        return temp.toString();
    }
    
    /**
     * Every marker, request, component and action line passes through this one method, so it is
     * the single place that decides where trace output goes.
     */
    private void writeTraceLine(String msg) {
        // trace output is currently not written anywhere
    }

}
