package com.sap.vmc.service.core;

/**
 * Version of a service: major, minor and micro number.
 */
public class VersionInfo {

    private final int major;
    private final int minor;
    private final int micro;

    public VersionInfo(int major, int minor, int micro) {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
    }

    /**
     * A version is compatible with a requested one if it has the same major number and is not older.
     * @param requested the version a user asks for
     * @return whether this version serves the requested one
     */
    public boolean isCompatible(VersionInfo requested) {
        // A different major number never serves the request.
        if (major != requested.major) return false;
        // A newer minor number serves any micro; 2.3.0 serves 2.1.5, but 2.1.0 does not serve
        // 2.3.0.
        if (minor != requested.minor) return minor > requested.minor;
        // Same minor: 2.1.5 serves 2.1.3 but not 2.1.7.
        return micro >= requested.micro;
    }

    public boolean equals(Object o) {
        if (!(o instanceof VersionInfo)) return false;
        VersionInfo v = (VersionInfo) o;
        return major == v.major && minor == v.minor && micro == v.micro;
    }

    public int hashCode() {
        // Numbers over 255 overlap in the hash, which stays consistent with equals.
        return (major << 16) ^ (minor << 8) ^ micro;
    }

    public String toString() {
        // Version 1.2.3 gives "1.2.3".
        return major + "." + minor + "." + micro;
    }
}
