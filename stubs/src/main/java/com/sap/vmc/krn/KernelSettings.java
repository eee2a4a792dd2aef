// Stand-in for the work process kernel's settings: its profile and the values the kernel knows of
// itself (engine type, user, work process, ports of the stand-in side), from system properties or a file.
package com.sap.vmc.krn;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Each setting is read from the system property of its name, else from the properties file named by
 * -Dvmc.krn.profile (default: kernel.properties in the current folder, if there is one).
 */
public final class KernelSettings {

    private static Properties profile;

    private KernelSettings() {
    }

    private static synchronized Properties profile() {
        if (profile == null) {
            Properties p = new Properties();
            File file = new File(System.getProperty("vmc.krn.profile", "kernel.properties"));
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    p.load(in);
                } catch (IOException e) {
                    System.err.println("kernel: cannot read profile " + file + ": " + e);
                }
            }
            profile = p;
        }
        return profile;
    }

    /** The value of a setting or profile parameter, or null. */
    public static String get(String name) {
        String value = System.getProperty(name);
        return value != null ? value : profile().getProperty(name);
    }

    public static String get(String name, String defaultValue) {
        String value = get(name);
        return value != null ? value : defaultValue;
    }

    public static int getInt(String name, int defaultValue) {
        String value = get(name);
        return value != null ? Integer.parseInt(value.trim()) : defaultValue;
    }

    /** The address the stand-in side listens on and sends to (-Dvmc.krn.host, default 127.0.0.1). */
    public static String host() {
        return get("vmc.krn.host", "127.0.0.1");
    }

    /** The kernel's working folder (-Dvmc.krn.workdir, default ./work); created on first use. */
    public static File workDir() {
        File dir = new File(get("vmc.krn.workdir", "work"));
        dir.mkdirs();
        return dir;
    }
}
