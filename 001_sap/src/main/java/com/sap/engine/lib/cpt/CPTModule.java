package com.sap.engine.lib.cpt;

/**
 * A module: the actions of one part of a provider.
 */
public class CPTModule extends CPTObject {

    private final String name;

    private final String description;

    /**
     * id is 0 when CPTFactory builds it; storeModule then sets the stored ID.
     */
    public CPTModule(int id, String name, String description) {
        super(id);
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the name under which the module is traced
     */
    public String getTraceName() {
        // Returns the same value as getName.
        return name;
    }

    public String getDescription() {
        return description;
    }
}
