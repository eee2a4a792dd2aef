package com.sap.engine.lib.cpt.config;

/**
 * A provider: its name, whether it writes records, the store it writes to
 * and the names of the metrics and actions it uses. The default layer that
 * callers give is not kept: nothing reads it.
 */
public class CPTProviderConfig {

    private final String name;

    private final String description;

    /**
     * False still writes all metadata, but the provider gets no store, so records cannot begin.
     */
    private final boolean active;

    /**
     * Must match the name of a CPTStorageConfig, or getProvider throws.
     */
    private final String storageName;

    /**
     * Names select definitions from the configuration; names without one are ignored.
     */
    private final String[] metricNames;

    private final String[] actionNames;

    /**
     * layer is dropped.
     */
    public CPTProviderConfig(String name, String description, boolean active, String layer,
            String storageName, String[] metricNames, String[] actionNames) {
        this.name = name;
        this.description = description;
        this.active = active;
        this.storageName = storageName;
        this.metricNames = metricNames;
        this.actionNames = actionNames;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isActive() {
        return active;
    }

    public String getStorageName() {
        return storageName;
    }

    public String[] getMetricNames() {
        return metricNames;
    }

    public String[] getActionNames() {
        return actionNames;
    }
}
