package com.sap.vmc.config.rfc;

import static com.sap.vmc.util.rfc.AdminRfc.call;
import static com.sap.vmc.util.rfc.AdminRfc.row;
import static org.junit.Assert.assertEquals;

import com.sap.conn.jco.rt.RfcConnection;

import org.junit.Test;

/** The configuration overview through the RFC server: each configuration with where it is kept. */
public class ConfigOverviewProviderTest {

    @Test
    public void listsTheShippedConfigurationsWithTheirLocation() throws Exception {
        // The call must end with RC "0".
        RfcConnection.Message m = call("ConfigOverviewProvider", "CONFIG_LIST", "RC", "MESSAGES");
        assertEquals("0", m.get("RC"));
        // The row is picked by LOGGING in column 1; column 0 holds its application in upper case,
        // and column 2 where it is kept.
        assertEquals("VMC_RUNTIME", row(m, "CONFIG_LIST", "1", "LOGGING", "0"));
        assertEquals("file", row(m, "CONFIG_LIST", "1", "LOGGING", "2"));
    }
}
