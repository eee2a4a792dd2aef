// Stand-in for the kernel's work process table: this process is work process -Dvmc.krn.wp (default 0)
// running VM -Dvmc.krn.vmIndex (default 0).
package com.sap.vmc.krn.wpinfo;

import com.sap.vmc.krn.KernelSettings;

/**
 * The work processes of the instance. Only the own one is known here.
 */
public final class Wp {

    private Wp() {
    }

    /** The number of the own work process. */
    public static int getWpId() {
        return KernelSettings.getInt("vmc.krn.wp", 0);
    }

    public static WpInfo getWpInfo(int wp, boolean lock) {
        return getWpInfo(wp, lock, null);
    }

    /**
     * The information of a work process, filled into the given object (or a new one); null for a
     * work process other than the own one.
     */
    public static WpInfo getWpInfo(int wp, boolean lock, WpInfo info) {
        if (wp != getWpId()) {
            return null;
        }
        if (info == null) {
            info = new WpInfo();
        }
        info.wp = wp;
        info.pid = (int) ProcessHandle.current().pid();
        info.vmIndex = KernelSettings.getInt("vmc.krn.vmIndex", 0);
        return info;
    }

    /** Kills the process of a work process: the own one is ended at once, no other is known. */
    public static void killWp(int pid) {
        if (pid == ProcessHandle.current().pid()) {
            Runtime.getRuntime().halt(9);
        }
    }
}
