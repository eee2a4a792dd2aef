package com.sap.vmc.monitoring;

import static com.sap.vmc.util.rfc.AdminRfc.call;
import static com.sap.vmc.util.rfc.AdminRfc.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.conn.jco.rt.RfcConnection;

import org.junit.Test;

/** Performance monitoring (JARM, E2E, CMS, SAT) through the RFC server. */
public class MonitoringHandlersTest {

    @Test
    public void jarmTestRequestIsAmongTheTopRequests() throws Exception {
        call("JARMTestRequests", "REQ_TYPE=2");
        call("CondenseData", "NO_DATA");
        RfcConnection.Message m = call("TopRequestsOverview", "MAX_RESULTS=50", "CRITERION=0", "RET_OVERVIEW=1",
            "PATTERN=*", "REQUESTS");
        assertTrue(m.items.toString(), m.items.toString().contains("].NAME=ComplexTestRequ,"));
        m = send("ResetMonitorData", "RESET_TYPE=99");
        assertEquals("ABAP", m.header);
        assertEquals("INVALID_TYPE", m.get("KEY"));
    }

    @Test
    public void satIsSwitchedOnForAUserAndAWrongLevelIsRefused() throws Exception {
        call("SatManagerHandler", "LEVEL=2", "USER=SATADM");
        RfcConnection.Message m = call("SatConfigHandler", "SAT_USERS");
        assertTrue(m.items.toString(), m.items.toString().contains(".ENTITY=SATADM"));
        m = call("SatManagerHandler", "LEVEL=7", "USER=SATADM", "CFG_ENTRY_ERROR", "ERROR_MSG");
        assertEquals("X", m.get("CFG_ENTRY_ERROR"));
        assertEquals("Invalid trace level <7> !", m.get("ERROR_MSG"));
        call("SatManagerHandler", "LEVEL=0", "USER=SATADM");
        assertTrue(!call("SatConfigHandler", "SAT_USERS").items.toString().contains(".ENTITY=SATADM"));
    }

    @Test
    public void callOfAPassportWithTheE2EFlagIsAnE2ERequest() throws Exception {
        String guid = "E2EADM" + System.currentTimeMillis();
        StringBuilder passport = new StringBuilder();
        for (int i = 0; i < 230; i++) {
            int b = i == 4 ? 3 : i == 8 ? 0x80 : i >= 149 && i - 149 < guid.length() ? guid.charAt(i - 149) : 0;
            passport.append(String.format("%02X", b));
        }
        call("TH_TEST_J1", "INPUT=NORMAL", "OUTPUT", "@passport=" + passport);
        RfcConnection.Message m = call("TopRequestsHandler", "GUID=" + guid, "MAX_RESULTS=5", "E2E_REQUESTS");
        assertEquals("TH_TEST_J1", m.get("E2E_REQUESTS[0].REQ_NAME"));
        assertEquals("1", m.get("E2E_REQUESTS[0].COUNT"));
    }

    @Test
    public void cmsCountsTheCallsOfAFunction() throws Exception {
        call("TH_TEST_J1", "INPUT=NORMAL", "OUTPUT");
        RfcConnection.Message m = call("monitoring.cms.TopMethodsHandler", "VALUE_SPEC=1", "MAX_RESULTS=0", "CMS_METHODS");
        assertTrue(m.items.toString(), m.items.toString().contains(".METH_NAME=TH_TEST_J1,"));
    }

    @Test
    public void theThreadOverviewListsEachThreadThatRanARequest() throws Exception {
        call("monitoring.jarm.Configuration", "NEW_CFG_SWITCHABLE[0].PROPERTY=jarm/jts/vmoverview",
            "NEW_CFG_SWITCHABLE[0].SWITCH=on");
        try {
            call("JARMTestRequests", "REQ_TYPE=10");
            String threads = call("VMThreadOverview", "VMTHREADS").items.toString();
            assertTrue(threads, threads.contains(".NAME=Thread_1,") && threads.contains(".NAME=Thread_2,"));
        } finally {
            call("monitoring.jarm.Configuration", "NEW_CFG_SWITCHABLE[0].PROPERTY=jarm/jts/vmoverview",
                "NEW_CFG_SWITCHABLE[0].SWITCH=off");
        }
    }
}
