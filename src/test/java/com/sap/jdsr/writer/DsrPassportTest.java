package com.sap.jdsr.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The passport decoder as the E2E/SAT tracing uses it: a passport in its
 * net form, fields at fixed offsets.
 */
public class DsrPassportTest {

    private static byte[] passport(int version) {
        byte[] p = new byte[230];
        p[4] = (byte) version;
        put(p, 9, "COMP");
        put(p, 43, "JOE");
        put(p, 75, "SE38");
        p[116] = 2;
        put(p, 117, "PREV");
        put(p, 149, "4711ABCD");
        p[7] = 0x04;
        p[8] = 0x01;
        p[221] = 7;
        return p;
    }

    private static void put(byte[] p, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            p[off + i] = (byte) s.charAt(i);
        }
    }

    @Test
    public void decodesTheFieldsOfANetPassport() {
        DsrIPassport dsr = DsrFactory.makeDsrPassport();
        assertFalse(dsr.isValid());
        assertTrue(dsr.setByNetPassport(passport(3)));
        assertEquals("COMP", dsr.getCompName());
        assertEquals("JOE", dsr.getUserId());
        assertEquals("SE38", dsr.getAction());
        assertEquals(2, dsr.getActionType());
        assertEquals("PREV", dsr.getPrevCompName());
        assertEquals("4711ABCD", dsr.getTransId());
        assertEquals(0x0401, dsr.getTraceFlag());
        assertTrue(dsr.isSATSetInTraceFlag());
        assertEquals(7, dsr.getConnectionCounter());
        dsr.setTraceFlag(0x0001);
        assertFalse(dsr.isSATSetInTraceFlag());
    }

    @Test
    public void connectionDataOnlyFromVersionThree() {
        DsrIPassport dsr = DsrFactory.makeDsrPassport();
        dsr.setByNetPassport(passport(2));
        dsr.setConnectionCounter(99);
        assertEquals(0, dsr.getConnectionCounter());
        assertEquals(7, dsr.getNetPassport()[221]);
    }
}
