// Stand-in for the RFC connector's AbapException (com.sap.conn.jco): an exception raised by an ABAP function module, by key.
package com.sap.conn.jco;

/**
 * Raised by a function module (ABAP or Java handler) and handed to its caller by key. It is a
 * JCoException, as a destination call rethrows it as one.
 */
public class AbapException extends JCoException {

    private static final long serialVersionUID = 1L;

    public AbapException(String key) {
        this(key, key);
    }

    public AbapException(String key, String message) {
        super(JCO_ERROR_ABAP_EXCEPTION, key, message);
    }
}
