package com.sap.vmc.sat.db.impl;

/**
 * The import of trace data into the database, or the reset of that data, failed.
 */
public class DbImportException extends Exception {

    public DbImportException(String msg) {
        // Carries only the message; no cause is chained.
        super(msg);
    }
}
