package com.sap.vmc.e2e.impl;

import static com.sap.vmc.util.rfc.AdminRfc.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sap.conn.jco.rt.RfcConnection;
import com.sap.vmc.e2e.admin.E2EController;
import com.sap.vmc.e2e.admin.E2EControllerFactory;
import com.sap.vmc.monitor.e2e.E2EResult;
import com.sap.vmc.monitor.e2e.E2EResultMonitor;
import com.sap.vmc.monitor.jarm.IMonitor;
import com.sap.vmc.monitor.jarm.TaskMonitor;
import com.sap.vmc.service.requestnotification.RequestNotificationDispatcher;
import com.sap.vmc.service.requestnotification.RequestNotificationFactory;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * End-to-end tracing ("E2E") as the RFC dispatcher drives it for a call whose passport asks for
 * it: the JARM service's request listener registers the E2E check, so the JARM components of the
 * call become E2E records of the request, read back through E2EResultMonitor.
 */
public class E2ETest {

    /**
     * Bit 7 of the passport flags asks for E2E tracing; bit 15 is combined with it in the refusal
     * test.
     */
    private static final int PASSPORT_FLAG_E2E = 128;

    @Test
    public void theJarmComponentsOfATracedCallAreItsMethods() throws Exception {
        // The time in the GUID keeps records written by earlier runs from matching this request.
        String guid = "E2ETEST" + System.currentTimeMillis();
        E2EController controller = E2EControllerFactory.getInstance();
        RequestNotificationDispatcher dispatcher = RequestNotificationFactory.getInstance();

        controller.beginRequest("E2EUSER", "E2ESESSION", "E2E_CALL", PASSPORT_FLAG_E2E, guid,
                                "0123456789ABCDEF".getBytes(), 1, "000");
        assertTrue(controller.beTraced());
        dispatcher.sendBeginRequest("RFC", null, null);
        IMonitor monitor = TaskMonitor.getRequestMonitor("E2EUSER", "E2E_CALL");
        monitor.startComponent("e2e.method");
        monitor.endComponent("e2e.method");
        monitor.endRequest("E2E_CALL");
        dispatcher.sendEndRequest("RFC", null, null);
        // The connection id is read while the request is still open; the result queries below are
        // keyed by it together with the GUID.
        String connectionId = controller.getConnectionId();
        controller.endRequest();
        controller.resetData();

        E2EResult[] requests = E2EResultMonitor.getTopRequests(guid, connectionId, Long.valueOf(1));
        assertEquals("E2E_CALL", requests[0].name);
        assertEquals(1, requests[0].number);
        E2EResult[] methods = E2EResultMonitor.getTopMethods("E2E_CALL", guid, connectionId, Long.valueOf(1), 0);
        assertEquals("e2e.method", methods[0].name);
        // A GUID with no records yields null, not an empty array.
        assertNull(E2EResultMonitor.getTopRequests(guid + "X", connectionId, Long.valueOf(1)));

        // the RFC dispatcher reads the E2E flag (byte 8) and the transaction GUID (from byte 149) of a call's passport
        String rfcGuid = guid + "RFC";
        StringBuilder passport = new StringBuilder();
        // The passport is 230 bytes, each written as two hex digits, so 460 characters. Bytes not
        // set stay 0, and each GUID character takes one byte. A 23-character GUID fills bytes 149
        // to 171.
        for (int i = 0; i < 230; i++) {
            int b = i == 4 ? 3 : i == 8 ? PASSPORT_FLAG_E2E : i >= 149 && i - 149 < rfcGuid.length() ? rfcGuid.charAt(i - 149) : 0;
            passport.append(String.format("%02X", b));
        }
        call("TH_TEST_J1", "INPUT=NORMAL", "OUTPUT", "@passport=" + passport);
        RfcConnection.Message m = call("TopRequestsHandler", "GUID=" + rfcGuid, "MAX_RESULTS=5", "E2E_REQUESTS");
        assertEquals("TH_TEST_J1", m.get("E2E_REQUESTS[0].REQ_NAME"));
        assertEquals("1", m.get("E2E_REQUESTS[0].COUNT"));
    }

    /** Where the profile refuses remote traces, a passport asking through bits 7 and 15 is not traced. */
    @Test
    public void aRefusedPassportIsNotTraced() {
        E2EController controller = E2EControllerFactory.getInstance();
        // The property is set before beginRequest, which decides whether the request is traced.
        System.setProperty("rstr/accept_remote_trace", "false");
        try {
            controller.beginRequest("E2EUSER", "E2ESESSION", "E2E_REFUSED", 0x8000 | PASSPORT_FLAG_E2E,
                                    "E2EREFUSED", null, 1, "000");
            assertFalse(controller.beTraced());
        } finally {
            // The property is cleared and the request ended in finally, so later tests start with
            // no open request and the default profile.
            System.clearProperty("rstr/accept_remote_trace");
            controller.endRequest();
            controller.resetData();
        }
    }

    /** A record of an unknown type ends the reading of a storage file. */
    @Test(timeout = 5000)
    public void readingStopsAtARecordOfUnknownType() throws Exception {
        File storage = File.createTempFile("e2e", ".dat");
        storage.deleteOnExit();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(storage));
        // A single int 99 is the type of the first record, a type the reader does not know; the
        // timeout fails the test if reading does not stop there.
        out.writeInt(99);
        out.close();
        assertEquals(0, E2EControllerImpl.readRequestData(storage, "*", null, null, null).size());
    }
}
