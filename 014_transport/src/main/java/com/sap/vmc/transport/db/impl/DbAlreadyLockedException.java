package com.sap.vmc.transport.db.impl;

/**
 * Exception thrown when the underlying database is already locked.
 */

public class DbAlreadyLockedException extends Exception {
    /**
     * Package-private constructor, so only classes in this package can raise this exception.
     */
    DbAlreadyLockedException(String msg) {
        super(msg);
    }
}
