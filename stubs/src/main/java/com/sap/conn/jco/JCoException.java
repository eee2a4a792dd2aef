// Stand-in for the RFC connector's checked exception (com.sap.conn.jco): a failed connector call, by group and key.
package com.sap.conn.jco;

public class JCoException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Group of an exception raised by the called function module (an AbapException). */
    public static final int JCO_ERROR_ABAP_EXCEPTION = 1;

    /** Group of any other failure of the partner while it ran the call. */
    public static final int JCO_ERROR_SYSTEM_FAILURE = 2;

    /** Group of a failed connection to the partner (the group callers test for network trouble). */
    public static final int JCO_ERROR_COMMUNICATION = 102;

    private final int group;
    private final String key;

    public JCoException(int group, String key, String message) {
        super(message);
        this.group = group;
        this.key = key;
    }

    public int getGroup() {
        return group;
    }

    public String getKey() {
        return key;
    }
}
