package com.sap.vmc.core.sharing;

/**
 * Thrown when the shared memory cannot hold a new shared closure or lock.
 */
public class OutOfSharedMemoryError extends OutOfMemoryError {

    private static final long serialVersionUID = -2245372811402516412L;

    /**
     * A subclass of OutOfMemoryError, so handlers for that error also catch this one.
     */
    public OutOfSharedMemoryError(String message) {
        super(message);
    }
}
