package com.sap.vmc.sat.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.vmc.sat.SatConfigValue;
import com.sap.vmc.sat.admin.SatController;
import com.sap.vmc.sat.admin.SatControllerFactory;
import com.sap.vmc.sat.cpt.admin.CPTFactory;
import com.sap.vmc.sat.overview.SatRequestMetaData;

import org.junit.Test;

/**
 * The "SAT" library: a request of a user activated for SAT writes its CPT records ("CPT"
 * library) into the VM's file storage, which the controller imports into the database.
 */
public class SatTest {

    private final SatController controller = SatControllerFactory.getInstance();

    @Test
    public void theRecordsOfAnActivatedUsersRequestReachTheDatabase() throws Exception {
        controller.activateSatForUserRequests(SatConfigValue.createValue("SATUSER", 2));
        try {
            assertEquals(2, controller.beginRequest("SATUSER", "SATSESSION", "SAT_HANDLER", 0, "T1"));
            assertTrue(controller.beLowLevelTraced());
            CPTFactory.beginSysLayerAction("RFCDispatcher", "RFCExecute");
            CPTFactory.endAction("RFCDispatcher", "RFCExecute").writeRecord();
            controller.endRequest();
            controller.resetData();
            assertTrue(controller.isLocalTraceDataAvailable());

            controller.updateDatabase();
            SatRequestMetaData found = null;
            SatRequestMetaData[] requests = controller.getTracedDataOverview().getAllTracedRequestsMetaData();
            for (int i = 0; i < requests.length; i++) {
                if ("SAT_HANDLER".equals(requests[i].getHandler())) {
                    found = requests[i];
                }
            }
            assertEquals("SATUSER", found.getUser());
            assertEquals("SATSESSION", found.getSessionId());
            assertEquals(2, found.getTraceLevel());
        } finally {
            controller.deactivateSatForUserRequests("SATUSER");
        }
    }

    @Test
    public void aTraceLevelOtherThanOneBitActivatesNothing() {
        controller.activateSatForUserRequests(SatConfigValue.createValue("SATOTHER", 3));
        assertEquals(1, controller.beginRequest("SATOTHER", "S", "H", 0, "T"));
        assertFalse(controller.beLowLevelTraced());
        controller.resetData();
    }
}
