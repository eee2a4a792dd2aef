package com.sap.engine.lib.cpt.config;

/**
 * A metric definition: name, data type (0 long, 1 double, 2 string),
 * whether it collects values, its semantics and description.
 */
public class CPTMetricDefinitionConfig {

    /**
     * Used only if the provider's metric names list it; also the key for
     * CPTMetadata.getMetricDefinition.
     */
    private final String name;

    private final int dataType;

    private final boolean collection;

    private final int semantics;

    private final String description;

    /**
     * dataType comes before collection here, the other way round in the constructor of
     * CPTMetricDefinition.
     */
    public CPTMetricDefinitionConfig(String name, int dataType, boolean collection, int semantics,
            String description) {
        this.name = name;
        this.dataType = dataType;
        this.collection = collection;
        this.semantics = semantics;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public int getDataType() {
        return dataType;
    }

    public boolean isCollection() {
        return collection;
    }

    public int getSemantics() {
        return semantics;
    }

    public String getDescription() {
        return description;
    }
}
