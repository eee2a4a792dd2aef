/*
 * Traces a request of a user for whom tracing is activated with config value 2. The CPT record of
 * an RFCDispatcher action is written between beginRequest and endRequest. updateDatabase imports
 * it before the overview is read, and the overview is searched by transaction id. Activation must
 * precede beginRequest, and each test deactivates its users at its end.
 */
package com.sap.vmc.sat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.vmc.sat.admin.SatController;
import com.sap.vmc.sat.admin.SatControllerFactory;
import com.sap.vmc.sat.cpt.admin.CPTFactory;
import com.sap.vmc.sat.overview.SatRequestMetaData;

import org.junit.Test;

/**
 * The single activity trace as the RFC dispatcher drives it for a call of a
 * traced user: the CPT record of the call goes to the VM's file store, the
 * import moves it into the database and the overview shows the request.
 */
public class SatTracingTest {

    @Test
    public void tracedCallIsImportedAndShown() throws Exception {
        SatManager manager = SatManagerFactory.getInstance();
        manager.activateSatForUserRequests(SatConfigValue.createValue("SATUSER", 2));
        SatController controller = SatControllerFactory.getInstance();
        controller.beginRequest("SATUSER", "S1", "RFC_PING", 0, "T4711");
        // Shows that the begun request counts as traced before any record is written.
        assertTrue(controller.beLowLevelTraced());
        CPTFactory.beginSysLayerAction("RFCDispatcher", "RFCExecute");
        // endAction returns the record; writing it before endRequest ties it to the request still
        // open on this thread.
        CPTFactory.endAction("RFCDispatcher", "RFCExecute").writeRecord();
        controller.endRequest();
        // Trace data exists locally before the import into the database.
        assertTrue(manager.isLocalTraceDataAvailable());

        manager.updateDatabase();
        SatRequestMetaData[] traced = manager.getTracedDataOverview().getAllTracedRequestsMetaData();
        SatRequestMetaData mine = null;
        // The last row with the matching id wins. If none matches, mine stays null and the
        // following assertion fails.
        for (int i = 0; i < traced.length; i++) {
            if ("T4711".equals(traced[i].getTransId())) {
                mine = traced[i];
            }
        }
        assertEquals("SATUSER", mine.getUser());
        assertEquals("RFC_PING", mine.getHandler());
        assertTrue(manager.getTracedDataOverview().getRequestOverview(mine).getRequestThreads().length > 0);
        manager.deactivateSatForUserRequests("SATUSER");
    }

    @Test
    public void aRequestBegunMeanwhileOnAnotherThreadKeepsItsOwnCorrelator() throws Exception {
        SatManager manager = SatManagerFactory.getInstance();
        manager.activateSatForUserRequests(SatConfigValue.createValue("SATUSER", 2));
        manager.activateSatForUserRequests(SatConfigValue.createValue("SATOTHER", 2));
        final SatController controller = SatControllerFactory.getInstance();
        // the database keeps its rows between runs
        String transId = "T" + System.currentTimeMillis();
        controller.beginRequest("SATUSER", "S1", "RFC_PING", 0, transId);
        // Begins a request for SATOTHER on another thread in between; the test expects the record
        // written afterwards here to stay with SATUSER.
        Thread other = new Thread() {
            public void run() {
                controller.beginRequest("SATOTHER", "S2", "RFC_PING", 0, "OTHER");
            }
        };
        other.start();
        // join makes the other thread's beginRequest complete before this thread writes its
        // record. That thread never ends its request.
        other.join();
        CPTFactory.beginSysLayerAction("RFCDispatcher", "RFCExecute");
        CPTFactory.endAction("RFCDispatcher", "RFCExecute").writeRecord();
        controller.endRequest();

        manager.updateDatabase();
        SatRequestMetaData[] traced = manager.getTracedDataOverview().getAllTracedRequestsMetaData();
        String user = null;
        for (int i = 0; i < traced.length; i++) {
            if (transId.equals(traced[i].getTransId())) {
                user = traced[i].getUser();
            }
        }
        assertEquals("SATUSER", user);
        manager.deactivateSatForUserRequests("SATUSER");
        manager.deactivateSatForUserRequests("SATOTHER");
    }
}
