// Stand-in for the RFC connector's unchecked exception (com.sap.conn.jco): a wrong use of a record, e.g. a value that does not convert.
package com.sap.conn.jco;

public class JCoRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JCoRuntimeException(String message) {
        super(message);
    }
}
