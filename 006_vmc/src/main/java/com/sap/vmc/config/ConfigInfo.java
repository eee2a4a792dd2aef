package com.sap.vmc.config;

/**
 * Container object for single configuration entry for management interface.
 */
public class ConfigInfo {

    /**
     * Creates a new {@link ConfigInfo ConfigInfo} instance for the given values.
     *
     * @param appName The application name, not <code>null</code>
     * @param logicalName The logical configuration name, not <code>null</code>
     * @param version The version of the configuration instance, must be greater than or equal to zero
     */
    public ConfigInfo(String appName, String logicalName, int version) {
        super();
        // The checks run before any assignment, so an invalid instance is never built.
        if (appName == null) throw new NullPointerException("appName");
        if (logicalName == null) throw new NullPointerException("logicalName");
        if (version < 0) throw new IllegalArgumentException("version < 0");
        this.appName = appName;
        this.logicalName = logicalName;
        this.version = version;
    }

    /**
     * Returns the application name, not <code>null</code>
     *
     * @return The application name
     */
    public String getAppName() {
        return this.appName;
    }

    /**
     * Returns the logical configuration name, not <code>null</code>
     *
     * @return The logical configuration name
     */
    public String getLogicalName() {
        return this.logicalName;
    }

    /**
     * Returns the version of the configuration instance, greater than or equal to zero
     *
     * @return The version of the configuration instance
     */
    public int getVersion() {
        return this.version;
    }

    /**
     * Provides a hash value for this object.
     *
     * @return Hash value
     */
    public int hashCode() {
        // This combines the same three fields that equals compares, so equal instances get equal
        // hashes.
        return this.appName.hashCode() ^ this.logicalName.hashCode() ^ this.version;
    }

    /**
     * Provides a comparison for two {@link ConfigInfo ConfigInfo} instances. Returns <code>true</code> if all attributes of both instances have equal 
     * values, and <code>false</code> otherwise (including the case that the parameter is <code>null</code>).
     * 
     * @param o The {@link ConfigInfo ConfigInfo} instance to compare
     * 
     * @return <code>true</code> if both instances are equal, and <code>false</code> otherwise
     */
    public boolean equals(Object o) {
        if (o == null) return false;
        if (o == this) return true;
        if (o instanceof ConfigInfo) {
            ConfigInfo c = (ConfigInfo) o;
            return (this.appName.equals(c.appName) && this.logicalName.equals(c.logicalName) && this.version == c.version);
        }
        return false;
    }

    /**
     * Returns a string representation of this {@link ConfigInfo ConfigInfo} instance.
     * 
     * @return A string representation of this {@link ConfigInfo ConfigInfo} instance
     */
    public String toString() {
        return "ConfigInfo [" + this.fieldsToString() + "]";
    }

    // Utility methods

    /**
     * Helper for {@link #toString toString()}, allows inheriting classes to create
     * consistent string representations for additional fields
     */
    protected String fieldsToString() {
        // Subclasses append their fields to this string so toString keeps one format.
        return "appName=<" + this.appName + ">, logicalName=<" + this.logicalName + ">, version=<" + this.version + ">";
    }

    // Variables

    /**
     * Application name
     */
    protected String appName;
    /**
     * Logical configuration name
     */
    protected String logicalName;
    /**
     * Instance version
     */
    protected int version;

}
