package com.sap.vmc.core.internal;

/**
 * An object that counts its users.
 */
public interface ReferenceCounted {

    /**
     * Drops a reference.
     *
     * @return true if it was the last one
     */
    boolean release();
}
