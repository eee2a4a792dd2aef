package com.sap.vmc.core.impl.cvm.sharing;

import com.sap.vmc.core.sharing.SharedGarbageCollector;

/**
 * Runs the VM's collector of the shared memory: a full run always, a regular one when the water
 * marks ask for it.
 */
public class SharedGarbageCollectorImpl extends SharedGarbageCollector {

    protected void collect(boolean force) {
        // With force the water marks are never checked, as || short-circuits.
        if (force || NativeSharedGarbageCollectorImpl.checkWaterMarks(true)) {
            NativeSharedGarbageCollectorImpl.doGCAndWait();
        }
    }
}
