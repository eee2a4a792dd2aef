package com.sap.vmc.remserver;

import com.sap.vmc.core.monitor.vm.VmInfo;
import com.sap.vmc.core.monitor.vm.VmJITInfo;
import com.sap.vmc.krn.events.VmcEventContainer;
import com.sap.vmc.krn.events.VmcEventHandler;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

/**
 * Receives the kernel's compile event, by which the kernel asks for the state
 * of the VM's just-in-time compiler, and logs its counters.
 */
public class VmcCompileEventHandler implements VmcEventHandler {

    private static final Location LOG = Location.getLocation(VmcCompileEventHandler.class);

    /** The kernel's compile event. */
    static final int COMPILE_EVENT = 2;

    VmcCompileEventHandler() {
        // Creating the handler registers it, so it receives every compile event from then on.
        VmcEventContainer.registerEventHandler(this, COMPILE_EVENT);
    }

    public void run(int event) {
        // The counters are read fresh at each event and logged as read; nothing is kept between
        // events.
        VmJITInfo jit = VmInfo.getJITInfo();
        LOG.infoT("JIT compiler: {0} attempts, {1} succeeded, {2} out of memory, {3} not compilable",
            Args.set(jit.getAllCompileAttempt(), jit.getAllCompileSucceed(),
                jit.getAllCompileFailOutOfMemory(), jit.getAllCompileFailNotCompilable()));
    }
}
