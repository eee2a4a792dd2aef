package com.sap.vmc.core.internal;

/**
 * A resource whose memory (shared closures, class loaders, ...) can be reclaimed.
 */
public interface Reclaimable {

    /** Releases the resources of this object. */
    void reclaim();
}
