package com.sap.engine.lib.cpt.config;

/**
 * A correlator type, and optionally the class of the CPTCorrelatorProvider
 * (with a public constructor without arguments) that gives its current
 * correlator.
 */
public class CPTCorrelatorDefinitionConfig {

    /**
     * The key of the definition; CPTCorrelator.toString prints it.
     */
    private final int type;

    private final String name;

    private final String description;

    /**
     * Null means the type is still defined and stored, but no correlator provider is added for it.
     */
    private final String providerClass;

    public CPTCorrelatorDefinitionConfig(int type, String name, String description, String providerClass) {
        this.type = type;
        this.name = name;
        this.description = description;
        this.providerClass = providerClass;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * @return the class name of the provider, or null
     */
    public String getProviderClass() {
        return providerClass;
    }
}
