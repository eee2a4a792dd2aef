// Stand-in for the VM's error when its shared memory pool is full (see NativeSharedClosureImpl).
package com.sap.vmc.core.impl.cvm.sharing;

/**
 * The shared memory pool (-Dvmc.krn.sharedPoolSize bytes) has no room left.
 */
public class NativeOutOfSharedMemoryError extends Error {

    public NativeOutOfSharedMemoryError(String message) {
        super(message);
    }
}
