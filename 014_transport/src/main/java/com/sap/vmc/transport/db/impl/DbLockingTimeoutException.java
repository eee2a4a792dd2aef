package com.sap.vmc.transport.db.impl;

/**
 * Exception thrown when a timeout expires when trying to get desired DB lock.
 */

public class DbLockingTimeoutException extends Exception {
    /**
     * Public, so that 003's sat.db.impl.DbLockManager can raise it too.
     */
    public DbLockingTimeoutException(String msg) {
        super(msg);
    }
}
