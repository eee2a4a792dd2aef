package com.sap.engine.lib.cpt;

/**
 * The definition of a metric that records carry.
 */
public class CPTMetricDefinition extends CPTObject {

    /**
     * The same codes as the data type in CPTMetricDefinitionConfig: 0 long, 1 double, 2 string.
     */
    public static final int TYPE_LONG = 0;

    public static final int TYPE_DOUBLE = 1;

    public static final int TYPE_STRING = 2;

    private final boolean collection;

    /**
     * The constructor accepts any int here.
     */
    private final int dataType;

    private final int semantics;

    private final String name;

    private final String description;

    /**
     * @param dataType TYPE_LONG, TYPE_DOUBLE or TYPE_STRING
     */
    public CPTMetricDefinition(int id, boolean collection, int dataType, int semantics, String name,
            String description) {
        // Argument order puts collection before dataType, unlike the constructor of
        // CPTMetricDefinitionConfig.
        super(id);
        this.collection = collection;
        this.dataType = dataType;
        this.semantics = semantics;
        this.name = name;
        this.description = description;
    }

    public boolean isCollection() {
        return collection;
    }

    public int getDataType() {
        return dataType;
    }

    public int getSemantics() {
        return semantics;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
