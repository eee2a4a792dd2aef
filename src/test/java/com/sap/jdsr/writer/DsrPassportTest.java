package com.sap.jdsr.writer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The passport decoder as the E2E tracing uses it: the connection data of a
 * passport count from its version 3.
 */
public class DsrPassportTest {

    /** A passport in its net form: version at offset 4, connection counter at 221. */
    private static byte[] passport(int version) {
        // 230 bytes, which is enough room for the connection counter at offset 221.
        byte[] p = new byte[230];
        p[4] = (byte) version;
        p[221] = 7;
        return p;
    }

    @Test
    public void connectionDataOnlyFromVersionThree() {
        DsrIPassport dsr = DsrFactory.makeDsrPassport();
        dsr.setByNetPassport(passport(2));
        dsr.setConnectionCounter(99);
        // Before version 3, both the counter in the passport and the counter set above are
        // ignored. The passport bytes stay as given.
        assertEquals(0, dsr.getConnectionCounter());
        assertEquals(7, dsr.getNetPassport()[221]);
        dsr.setByNetPassport(passport(3));
        assertEquals(7, dsr.getConnectionCounter());
    }
}
