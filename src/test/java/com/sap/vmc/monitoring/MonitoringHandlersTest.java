package com.sap.vmc.monitoring;

import static com.sap.vmc.util.rfc.AdminRfc.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.conn.jco.rt.RfcConnection;

import org.junit.Test;

/** Performance monitoring (SAT, CMS, the VM thread overview of JARM requests) through the RFC server. */
public class MonitoringHandlersTest {

    @Test
    public void satIsSwitchedOnForAUserAndAWrongLevelIsRefused() throws Exception {
        call("SatManagerHandler", "LEVEL=2", "USER=SATADM");
        RfcConnection.Message m = call("SatConfigHandler", "SAT_USERS");
        assertTrue(m.items.toString(), m.items.toString().contains(".ENTITY=SATADM"));
        // An invalid level is refused with CFG_ENTRY_ERROR set to X and a message that names the
        // level.
        m = call("SatManagerHandler", "LEVEL=7", "USER=SATADM", "CFG_ENTRY_ERROR", "ERROR_MSG");
        assertEquals("X", m.get("CFG_ENTRY_ERROR"));
        assertEquals("Invalid trace level <7> !", m.get("ERROR_MSG"));
        // Level 0 switches SAT off for the user and drops the user from SAT_USERS.
        call("SatManagerHandler", "LEVEL=0", "USER=SATADM");
        assertTrue(!call("SatConfigHandler", "SAT_USERS").items.toString().contains(".ENTITY=SATADM"));
    }

    @Test
    public void cmsCountsTheCallsOfAFunction() throws Exception {
        // One call of TH_TEST_J1 makes sure CMS has counted the function at least once.
        call("TH_TEST_J1", "INPUT=NORMAL", "OUTPUT");
        RfcConnection.Message m = call("monitoring.cms.TopMethodsHandler", "VALUE_SPEC=1", "MAX_RESULTS=0", "CMS_METHODS");
        assertTrue(m.items.toString(), m.items.toString().contains(".METH_NAME=TH_TEST_J1,"));
    }

    @Test
    public void theThreadOverviewListsEachThreadThatRanARequest() throws Exception {
        // The vmoverview switch is turned on for the test and turned off in finally, so other
        // tests run with it off.
        call("monitoring.jarm.Configuration", "NEW_CFG_SWITCHABLE[0].PROPERTY=jarm/jts/vmoverview",
            "NEW_CFG_SWITCHABLE[0].SWITCH=on");
        try {
            call("JARMTestRequests", "REQ_TYPE=10");
            String threads = call("VMThreadOverview", "VMTHREADS").items.toString();
            // The overview is expected to list both Thread_1 and Thread_2.
            assertTrue(threads, threads.contains(".NAME=Thread_1,") && threads.contains(".NAME=Thread_2,"));
        } finally {
            call("monitoring.jarm.Configuration", "NEW_CFG_SWITCHABLE[0].PROPERTY=jarm/jts/vmoverview",
                "NEW_CFG_SWITCHABLE[0].SWITCH=off");
        }
    }
}
