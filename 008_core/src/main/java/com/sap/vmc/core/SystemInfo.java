package com.sap.vmc.core;

import com.sap.vmc.krn.sysinfo.SapSys;

/**
 * Facts about the engine the program runs in, as the kernel tells them.
 */
public class SystemInfo {

    /**
     * Returns the type of the engine: 1 = the VM runs in an ABAP dialog work process, 2 = a
     * stand-alone Java work process.
     */
    public static int getEngineType() {
        // The int code comes straight from the kernel; no range check is made here.
        return SapSys.getEngineType();
    }

    /** Returns 1 if the engine has a JIT compiler, else 0. */
    public static int getEngineHasJITCompiler() {
        return SapSys.getEngineHasJITCompiler();
    }

    /** Tells whether the program runs on the VM container's VM (variant cvm or dwj). */
    public static boolean isCVM() {
        // Any first variant other than generic gives true, so a variant name not listed here also
        // counts.
        return !"generic".equals(FactoryBase.VARIANTS[0]);
    }
}
