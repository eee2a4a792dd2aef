package com.sap.vmc.remserver;

import com.sap.vmc.krn.events.VmcEventContainer;
import com.sap.vmc.krn.events.VmcEventHandler;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

/**
 * Receives the kernel's garbage collection event and collects the garbage of
 * this VM, e.g. while the work process waits between requests.
 */
public class VmcGCEventHandler implements VmcEventHandler {

    private static final Location LOG = Location.getLocation(VmcGCEventHandler.class);

    /** The kernel's garbage collection event. */
    static final int GC_EVENT = 4;

    VmcGCEventHandler() {
        VmcEventContainer.registerEventHandler(this, GC_EVENT);
    }

    public void run(int event) {
        Runtime rt = Runtime.getRuntime();
        // Used memory is total minus free. System.gc() is only a request, so the after value can
        // equal or exceed the before value.
        long before = rt.totalMemory() - rt.freeMemory();
        System.gc();
        long after = rt.totalMemory() - rt.freeMemory();
        LOG.pathT("garbage collection on kernel event: {0} bytes used before, {1} after", Args.set(before, after));
    }
}
