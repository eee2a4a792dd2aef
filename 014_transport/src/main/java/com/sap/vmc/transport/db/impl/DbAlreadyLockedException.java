package com.sap.vmc.transport.db.impl;

/**
 * Exception thrown when the underlying database is already locked.
 */

public class DbAlreadyLockedException extends Exception {
    /**
     * Public, so that 003's sat.db.impl.DbLockManager can raise it too.
     */
    public DbAlreadyLockedException(String msg) {
        super(msg);
    }
}
