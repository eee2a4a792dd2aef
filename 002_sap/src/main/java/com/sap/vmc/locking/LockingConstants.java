package com.sap.vmc.locking;

/**
 * The lock modes of the enqueue server.
 */
public interface LockingConstants {

    /** exclusive lock, cumulative for its owner */
    public static final char MODE_EXCLUSIVE = 'E';

    /** shared lock */
    public static final char MODE_SHARED = 'S';
}
