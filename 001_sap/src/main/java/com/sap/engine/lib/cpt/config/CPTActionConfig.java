package com.sap.engine.lib.cpt.config;

/**
 * An action of a module.
 */
public class CPTActionConfig {

    private final String name;

    private final String description;

    /**
     * The name must be among the provider's action names, or CPTFactory skips this action.
     */
    public CPTActionConfig(String name, String description) {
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
