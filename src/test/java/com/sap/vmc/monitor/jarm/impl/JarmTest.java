package com.sap.vmc.monitor.jarm.impl;

import static com.sap.vmc.util.rfc.AdminRfc.call;
import static com.sap.vmc.util.rfc.AdminRfc.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sap.conn.jco.rt.RfcConnection;
import com.sap.vmc.monitor.jarm.CompSingleOverview;
import com.sap.vmc.monitor.jarm.ComponentOverview;
import com.sap.vmc.monitor.jarm.IMonitor;
import com.sap.vmc.monitor.jarm.OverviewMonitor;
import com.sap.vmc.monitor.jarm.RequestOverview;
import com.sap.vmc.monitor.jarm.RequestSummary;
import com.sap.vmc.monitor.jarm.TaskMonitor;
import com.sap.vmc.service.requestnotification.RequestNotificationDispatcher;
import com.sap.vmc.service.requestnotification.RequestNotificationFactory;

import org.junit.Test;

/**
 * The rules of the "JARM" service: requests monitored through TaskMonitor within the requests the
 * RequestNotification dispatcher announces, condensed and read back through OverviewMonitor.
 */
public class JarmTest {

    private final RequestNotificationDispatcher dispatcher = RequestNotificationFactory.getInstance();

    @Test
    public void theTopRequestsHoldTheRequestsDataUnderItsGuid() throws Exception {
        // The monitored request lies inside a request announced to the dispatcher.
        dispatcher.sendBeginRequest("RFC", null, null);
        IMonitor monitor = TaskMonitor.getRequestMonitor("JARMUSER", "JARM_REQUEST");
        monitor.startComponent("jarm.outer");
        monitor.startComponent("jarm.inner");
        // The 10 passed here comes back as the inner component's compOutData.
        monitor.endComponent("jarm.inner", 10);
        monitor.endComponent("jarm.outer");
        RequestOverview overview = monitor.endRequest(1, "JARM_REQUEST");
        dispatcher.sendEndRequest("RFC", null, null);

        assertEquals(0, overview.reqStatus);
        assertEquals(2, overview.reqComp);
        CompSingleOverview outer = overview.taskOverview[0].compOverview[0];
        // The net time of the outer component leaves out the time of the inner one, so it never
        // exceeds the gross time.
        assertTrue(outer.compNetTime <= outer.compGrossTime);
        assertEquals(10, overview.taskOverview[0].compOverview[1].compOutData);

        // The overviews are read from condensed data, so condensing is triggered before each
        // query.
        OverviewMonitor.triggerCondesing();
        RequestOverview[] top = OverviewMonitor.getTopRequests(1, 0, 1, "JARM_REQ*", 5);
        assertEquals("JARM_REQUEST", top[0].reqName);
        RequestOverview stored = OverviewMonitor.getRequestData(top[0].reqGUID, 1, 0);
        assertEquals(overview.reqGUID, stored.reqGUID);
        assertEquals("jarm.inner", stored.taskOverview[0].compOverview[1].compName);
        // the overview of the other flavour, whose delegates the service sets too
        assertTrue(com.sap.util.monitor.jarm.OverviewMonitor.getSummaryOfRequests().reqAccNr >= 1);
        // the same through the RFC functions; a reset of an unknown type is refused
        RfcConnection.Message m = call("TopRequestsOverview", "MAX_RESULTS=50", "CRITERION=0", "RET_OVERVIEW=1",
            "PATTERN=JARM_REQ*", "REQUESTS");
        assertTrue(m.items.toString(), m.items.toString().contains("].NAME=JARM_REQUEST,"));
        // The refused reset comes back as the ABAP exception INVALID_TYPE rather than as a result.
        m = send("ResetMonitorData", "RESET_TYPE=99");
        assertEquals("ABAP INVALID_TYPE", m.header + " " + m.get("KEY"));
    }

    @Test
    public void aComponentLeftOpenMarksTheRequestAndIsCounted() {
        // The count is taken first, since other requests may already have added to it.
        int before = OverviewMonitor.getSummaryOfRequests(1).reqAccStatusCompNotClosed;
        IMonitor monitor = TaskMonitor.getRequestMonitor("JARMUSER", "JARM_OPEN");
        monitor.startComponent("jarm.open");
        // The request ends while jarm.open is still open, which gives reqStatus 1.
        RequestOverview overview = monitor.endRequest(1, "JARM_OPEN");

        assertEquals(1, overview.reqStatus);
        OverviewMonitor.triggerCondesing();
        RequestSummary summary = OverviewMonitor.getSummaryOfRequests(1);
        assertEquals(before + 1, summary.reqAccStatusCompNotClosed);
    }

    @Test
    public void topComponentsByCallsPutTheMostCalledFirst() {
        IMonitor monitor = TaskMonitor.getRequestMonitor("JARMUSER", "JARM_CALLS");
        for (int i = 0; i < 3; i++) {
            monitor.startComponent("jarm.top.often");
            monitor.endComponent("jarm.top.often");
        }
        monitor.startComponent("jarm.top.once");
        monitor.endComponent("jarm.top.once");
        monitor.endRequest("JARM_CALLS");

        OverviewMonitor.triggerCondesing();
        // Only one entry comes back, the component called three times, ahead of the one called
        // once.
        ComponentOverview[] top = OverviewMonitor.getTopComponents(3, 1, "jarm.top.*", 1);
        assertNotNull(top);
        assertEquals(1, top.length);
        assertEquals("jarm.top.often", top[0].compName);
        assertEquals(3, top[0].compAccNr);
    }
}
