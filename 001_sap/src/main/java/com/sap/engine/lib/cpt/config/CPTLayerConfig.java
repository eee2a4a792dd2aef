package com.sap.engine.lib.cpt.config;

/**
 * A processing layer that records belong to (e.g. system, application,
 * database).
 */
public class CPTLayerConfig {

    private final String name;

    private final String description;

    public CPTLayerConfig(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
