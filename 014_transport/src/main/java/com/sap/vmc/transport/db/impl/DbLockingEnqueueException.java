package com.sap.vmc.transport.db.impl;

/**
 * Exception thrown when an error occurs when using the enqueue layer.
 */

public class DbLockingEnqueueException extends Exception {
    /**
     * Package-private constructor, so only classes in this package can raise this exception.
     */
    DbLockingEnqueueException(String msg) {
        super(msg);
    }
}
