package com.sap.vmc.locking.internal;

/**
 * Locking for the runtime's own components: locks of one registered namespace, owned by the
 * current owner (cf. {@link InternalLockingFactory}). Nothing in the program locks through it, so
 * it declares no operations; InternalLockingImpl holds them.
 */
public interface InternalLocking {
}
