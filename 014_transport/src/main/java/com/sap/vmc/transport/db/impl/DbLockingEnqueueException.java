package com.sap.vmc.transport.db.impl;

/**
 * Exception thrown when an error occurs when using the enqueue layer.
 */

public class DbLockingEnqueueException extends Exception {
    /**
     * Public, so that 003's sat.db.impl.DbLockManager can raise it too.
     */
    public DbLockingEnqueueException(String msg) {
        super(msg);
    }
}
