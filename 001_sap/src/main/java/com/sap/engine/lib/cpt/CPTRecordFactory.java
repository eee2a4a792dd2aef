package com.sap.engine.lib.cpt;

/**
 * Holds the origin of the records this VM writes.
 */
public class CPTRecordFactory {

    private static CPTOrigin origin;

    /**
     * Call this before the first record begins; records begun earlier get a null origin.
     */
    public static void init(CPTOrigin recordOrigin) {
        origin = recordOrigin;
    }

    public static CPTOrigin getOrigin() {
        return origin;
    }
}
