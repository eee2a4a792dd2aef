package com.sap.engine.lib.cpt;

/**
 * A thread that wrote records.
 */
public class CPTThread extends CPTObject {

    private final String name;

    private final String description;

    /**
     * CPTProvider passes the Java thread's name and its toString as the description.
     */
    public CPTThread(int id, String name, String description) {
        super(id);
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
