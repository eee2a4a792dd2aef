package com.sap.vmc.core.impl.generic.sharing;

import com.sap.vmc.core.sharing.SharedGarbageCollector;

/**
 * The shared memory of the emulation is the heap of this VM: a run is a garbage collection of it,
 * which also clears the shared locks and class loaders nobody holds any more.
 */
public class SharedGarbageCollectorImpl extends SharedGarbageCollector {

    protected void collect(boolean force) {
        // force has no effect here. Every call only asks the VM for a collection.
        System.gc();
    }
}
