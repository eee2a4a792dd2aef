// Stand-in for the VM's garbage collector of the shared memory pool: watches the pool's fill level
// against its water marks (-Dvmc.krn.sharedPool.highWaterMark, percent, default 90).
package com.sap.vmc.core.impl.cvm.sharing;

import com.sap.vmc.krn.KernelSettings;
import com.sap.vmc.krn.trace.Trace;

/**
 * Shared closures are removed when deleted, so a collection only lets the VM's own heap go.
 */
public final class NativeSharedGarbageCollectorImpl {

    private static int collections;

    private NativeSharedGarbageCollectorImpl() {
    }

    /** Whether the pool is filled above the high water mark. */
    public static boolean checkWaterMarks(boolean checkOnly) {
        int mark = Integer.parseInt(KernelSettings.get("vmc.krn.sharedPool.highWaterMark", "90").trim());
        boolean above = NativeSharedClosureImpl.usedBytes() * 100 > NativeSharedClosureImpl.poolSize() * mark;
        if (above && !checkOnly) {
            doGCAndWait();
        }
        return above;
    }

    public static void checkWaterMarks() {
        checkWaterMarks(false);
    }

    public static synchronized void doGCAndWait() {
        collections++;
        System.gc();
        Trace.write(2, "shared GC " + collections + ": " + NativeSharedClosureImpl.usedBytes() + " bytes used");
    }

    /** Drops the VMs that ended from the collector's list: there are none besides this one. */
    public static void purgeVMList() {
    }
}
