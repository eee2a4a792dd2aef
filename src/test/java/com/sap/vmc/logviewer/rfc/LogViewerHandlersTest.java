package com.sap.vmc.logviewer.rfc;

import static com.sap.vmc.util.rfc.AdminRfc.call;
import static com.sap.vmc.util.rfc.AdminRfc.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.conn.jco.rt.RfcConnection;
import com.sap.vmc.logging.Location;

import org.junit.Test;

/** The log viewer and the severity administration through the RFC server, on the logging service. */
public class LogViewerHandlersTest {

    private static String severityShown(String name) throws Exception {
        // The value is the SEVERITY column of the IF_RESULT row whose FULL_NAME is the given name.
        return row(call("SeveritiesTreeHandler", "IF_RESULT"), "IF_RESULT", "FULL_NAME", name, "SEVERITY");
    }

    @Test
    public void severityIsSetShownAndReset() throws Exception {
        String name = "com.sap.vmc.logviewer.rfc.test.Probe";
        severityShown(name); // the first call starts the program, with its logging configuration
        // The value is read only after the program has started, so it is the one from its logging
        // configuration.
        String initial = String.valueOf(Location.getLocation(name).getEffectiveSeverity());
        call("LTAdminHandler", "LOG_CONTROLLER=" + name, "SEVERITY=100", "FCODE=S");
        assertEquals("100", severityShown(name));
        // FCODE X leaves the severity set earlier, 100, unchanged.
        call("LTAdminHandler", "LOG_CONTROLLER=" + name, "SEVERITY=500", "FCODE=X");
        assertEquals("100", severityShown(name));
        // FCODE R resets the severity to the configured value.
        call("LTAdminHandler", "LOG_CONTROLLER=" + name, "FCODE=R");
        assertEquals(initial, severityShown(name));
    }

    @Test
    public void logRecordsAreReadPageByPage() throws Exception {
        // MAX_COUNT=1 returns a single row: LAST_INDEX is 1 and row 1 is empty.
        RfcConnection.Message m = call("LogReaderHandler", "LOG_NAMES[0].0=/", "UPDATE_SELECTION=X", "OFFSET=0",
            "MAX_COUNT=1", "IF_RESULT", "SIZE", "LAST_INDEX");
        assertTrue(Integer.parseInt(m.get("SIZE")) > 0);
        assertEquals("1", m.get("LAST_INDEX"));
        assertTrue(m.get("IF_RESULT[0].LOGCONTR_NAME").startsWith("/"));
        assertEquals("", m.get("IF_RESULT[1].LOGCONTR_NAME"));
    }
}
