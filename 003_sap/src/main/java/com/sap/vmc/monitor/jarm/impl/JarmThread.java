package com.sap.vmc.monitor.jarm.impl;

import com.sap.vmc.monitor.jarm.ApplThreadOverview;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * What JARM knows of an application thread: its request while one is open (jarmTask), the current
 * component and action, and the time all its requests took. The first monitored request of a
 * thread creates the object and registers it in threadInfo under the thread.
 */
public class JarmThread {

    /**
     * Iterating over a Hashtable's values is not synchronized by itself, so getApplThreads locks
     * the table while it iterates.
     */
    protected static Hashtable threadInfo = new Hashtable();

    protected Thread myThread;
    protected String threadName;
    protected long firstTaskTS;
    protected JarmTask jarmTask;

    /**
     * " " rather than null, so that the overviews always carry a name.
     */
    private String userName = " ";
    private String reqName = " ";
    private String compName = " ";
    private String action = " ";
    private long reqStartTS;
    private long compStartTS;
    private long sumTaskTime;

    protected void startRequest(JarmTask task, String userNameParam, String reqNameParam, long elapsedTS) {
        jarmTask = task;
        // A null user becomes " ", as in JarmRequest.endRequest.
        userName = (userNameParam != null) ? userNameParam : " ";
        reqName = reqNameParam;
        compName = " ";
        action = " ";
        reqStartTS = elapsedTS;
        compStartTS = elapsedTS;
    }

    /**
     * Ends the open request; its time is added to the thread's total.
     */
    protected void endRequest(long elapsedTS) {
        // Without an open request nothing is added, so a second call for the same request adds
        // nothing.
        if (jarmTask != null) {
            sumTaskTime += JarmTask.sysMeasure.getDifferenceElapsedTime(reqStartTS, elapsedTS);
            jarmTask = null;
        }
    }

    protected void setUser(String userNameParam) {
        userName = userNameParam;
    }

    protected void compAction(String compNameParam, String actionParam) {
        compName = compNameParam;
        action = actionParam;
    }

    protected void startComponent(String compNameParam, boolean foreign, long elapsedTS) {
        compName = compNameParam;
        action = " ";
        compStartTS = elapsedTS;
    }

    /**
     * The thread is back in the enclosing component, which started at elapsedTS (" " and the
     * current time when there is none).
     */
    protected void endComponent(String parentCompName, boolean foreign, long elapsedTS) {
        compName = parentCompName;
        action = " ";
        compStartTS = elapsedTS;
    }

    /**
     * One overview per thread known to JARM; the times of a thread without an open request are 0.
     */
    protected static ApplThreadOverview[] getApplThreads() {
        ArrayList list = new ArrayList();
        // Read once, so all threads are timed against the same reading.
        long now = JarmTask.sysMeasure.getElapsedTime();

        synchronized (threadInfo) {
            for (Iterator it = threadInfo.values().iterator(); it.hasNext();) {
                JarmThread thread = (JarmThread) it.next();
                ApplThreadOverview overview = new ApplThreadOverview();
                overview.threadName = thread.threadName;
                overview.myThread = thread.myThread;
                overview.firstTaskTS = thread.firstTaskTS;
                overview.sumTaskTime = thread.sumTaskTime;
                overview.active = thread.jarmTask != null;
                overview.userName = thread.userName;
                overview.reqName = thread.reqName;
                overview.taskName = thread.reqName;
                overview.compName = thread.compName;
                overview.action = thread.action;
                // Inactive threads keep the time fields of the new overview.
                if (overview.active) {
                    overview.reqTime = JarmTask.sysMeasure.getDifferenceElapsedTime(thread.reqStartTS, now);
                    overview.taskTime = overview.reqTime;
                    overview.compTime = JarmTask.sysMeasure.getDifferenceElapsedTime(thread.compStartTS, now);
                }
                list.add(overview);
            }
        }
        return (ApplThreadOverview[]) list.toArray(new ApplThreadOverview[list.size()]);
    }
}
