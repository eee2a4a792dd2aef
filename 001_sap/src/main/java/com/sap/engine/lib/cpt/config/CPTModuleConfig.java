package com.sap.engine.lib.cpt.config;

/**
 * A module and its actions.
 */
public class CPTModuleConfig {

    private final String name;

    private final String description;

    private final CPTActionConfig[] actionConfigs;

    /**
     * The module is stored even if the provider uses none of these actions. A name in the
     * provider's action list selects the action of that name in every module.
     */
    public CPTModuleConfig(String name, String description, CPTActionConfig[] actionConfigs) {
        this.name = name;
        this.description = description;
        this.actionConfigs = actionConfigs;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public CPTActionConfig[] getActionConfigs() {
        return actionConfigs;
    }
}
