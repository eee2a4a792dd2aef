package com.sap.engine.lib.cpt;

/**
 * The definition of a correlator type; the type is its key.
 */
public class CPTCorrelatorDefinition {

    /**
     * Not a CPTObject: this type number, taken from the configuration, identifies the definition.
     */
    private final int type;

    private final String name;

    private final String description;

    public CPTCorrelatorDefinition(int type, String name, String description) {
        this.type = type;
        this.name = name;
        this.description = description;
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
}
