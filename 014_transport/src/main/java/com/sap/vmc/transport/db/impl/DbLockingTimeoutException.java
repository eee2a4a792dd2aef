package com.sap.vmc.transport.db.impl;

/**
 * Exception thrown when a timeout expires when trying to get desired DB lock.
 */

public class DbLockingTimeoutException extends Exception {
    /**
     * Package-private constructor, so only classes in this package can raise this exception.
     */
    DbLockingTimeoutException(String msg) {
        super(msg);
    }
}
