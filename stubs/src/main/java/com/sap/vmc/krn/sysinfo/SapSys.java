// Stand-in for the kernel's system information of the work process: the engine type
// (-Dvmc.krn.engineType, default 1: the VM of a dialog work process), the VM counts of the instance
// (-Dvmc.krn.vm.min/max/dyn), the services the VM starts (written to the developer trace) and the
// restricted packages; the AutoJava run starts with the first service.
package com.sap.vmc.krn.sysinfo;

import com.sap.vmc.krn.KernelSettings;
import com.sap.vmc.krn.VmProgram;
import com.sap.vmc.krn.events.VmcEventContainer;
import com.sap.vmc.krn.session.SapSession;
import com.sap.vmc.krn.trace.Trace;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * What the kernel knows of the VMs of the instance. This process is the one active VM.
 */
public final class SapSys {

    private SapSys() {
    }

    /** 1 for the VM of a dialog work process (DW), 2 for one of a DWJ; from a setting. */
    public static int getEngineType() {
        return KernelSettings.getInt("vmc.krn.engineType", 1);
    }

    /** 1 if the VM has a JIT compiler (-Dvmc.krn.engineHasJITCompiler, default 1), else 0. */
    public static int getEngineHasJITCompiler() {
        return KernelSettings.getInt("vmc.krn.engineHasJITCompiler", 1);
    }

    /**
     * Tells the kernel that the VM offers a service: 0 web (MPI), 1 RFC out of process, 2 RFC in
     * process, 4 kernel events. From then on the kernel runs AutoJava (VmProgram).
     */
    public static void startService(int service) {
        Trace.write(1, "VM service " + service + " started");
        VmProgram.startAutoJava();
    }

    /** The packages whose classes may not be debugged (-Dvmc.krn.restrictedPackages, comma list). */
    public static String[] getRestrictedPackageList() {
        List<String> list = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(KernelSettings.get("vmc.krn.restrictedPackages", ""), ",");
        while (st.hasMoreTokens()) {
            list.add(st.nextToken().trim());
        }
        return list.toArray(new String[list.size()]);
    }

    public static int getMinVmCount() {
        return KernelSettings.getInt("vmc.krn.vm.min", 1);
    }

    public static int getMaxVmCount() {
        return KernelSettings.getInt("vmc.krn.vm.max", 1);
    }

    public static int getDynVmCount() {
        return KernelSettings.getInt("vmc.krn.vm.dyn", 0);
    }

    /** The VMs running: this one. */
    public static int getActVmCount() {
        return 1;
    }

    /** The VMs bound to a user session: this one while it is in private mode. */
    public static int getPrivateVmCount() {
        return SapSession.isPrivateMode() ? 1 : 0;
    }

    /** The VMs that reported an error text (see VmcEventContainer.setVmErrTxt). */
    public static int getErrorCount() {
        return VmcEventContainer.getErrorCount() > 0 ? 1 : 0;
    }
}
