// Stand-in for the kernel's profile parameters (e.g. icm/server_port_0, transport/systemtype): read as
// system properties of the same name or from the kernel profile file (see KernelSettings).
package com.sap.vmc.krn.param;

import com.sap.vmc.krn.KernelSettings;

/**
 * Profile parameters, and the dynamic JVM options of the VM (profile parameter vmcj/option/dynamic).
 */
public final class SapParam {

    private static String dynamicOptions;

    private SapParam() {
    }

    /** The value of a profile parameter, or null if it is not set. */
    public static String getValue(String name) {
        return KernelSettings.get(name);
    }

    public static synchronized String getDynamicOptions() {
        if (dynamicOptions == null) {
            dynamicOptions = KernelSettings.get("vmcj/option/dynamic", "");
        }
        return dynamicOptions;
    }

    /** Sets the dynamic JVM options for the next VM start; returns 0. */
    public static synchronized int setDynamicOptions(String options) {
        dynamicOptions = options;
        return 0;
    }
}
