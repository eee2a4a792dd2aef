package com.sap.vmc.core.monitor.rfc;

import static com.sap.vmc.util.rfc.AdminRfc.call;
import static com.sap.vmc.util.rfc.AdminRfc.row;
import static com.sap.vmc.util.rfc.AdminRfc.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.conn.jco.rt.RfcConnection;

import org.junit.Test;

/** The RFC test handler TH_TEST_J1 and the admin authority check through the RFC server. */
public class BasicRfcChecksTest {

    @Test
    public void inputIsReflectedAndAMissingOneRefused() throws Exception {
        // The handler upper-cases only the first word of INPUT and leaves the rest as sent.
        assertEquals("NORMAL hello", call("TH_TEST_J1", "INPUT=normal hello", "OUTPUT").get("OUTPUT"));
        // send rather than call, because without INPUT the reply is an ABAP exception, not a
        // normal answer.
        RfcConnection.Message m = send("TH_TEST_J1", "OUTPUT");
        assertEquals("ABAP", m.header);
        assertEquals("NO_INPUT_GIVEN", m.get("KEY"));
    }

    @Test
    public void adminFunctionsNeedTheRunActivityWhenSecurityIsOn() throws Exception {
        System.setProperty("Admin_Security_Active", "on");
        try {
            System.setProperty("vmc.krn.auth", "* S_VMCADMIN ACTVT=03");
            // With only activity 03 the call is refused and returns no items at all.
            assertTrue(call("SystemPropertiesTableProvider", "SYSTEM_PROPERTIES", "RC").items.isEmpty());
            System.setProperty("vmc.krn.auth", "* S_VMCADMIN ACTVT=16");
            RfcConnection.Message m = call("SystemPropertiesTableProvider", "SYSTEM_PROPERTIES", "RC");
            assertEquals("0", m.get("RC"));
            assertEquals(System.getProperty("java.version"), row(m, "SYSTEM_PROPERTIES", "0", "java.version", "1"));
        } finally {
            System.clearProperty("Admin_Security_Active");
            System.clearProperty("vmc.krn.auth");
        }
    }
}
