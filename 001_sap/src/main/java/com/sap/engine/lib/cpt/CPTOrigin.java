package com.sap.engine.lib.cpt;

/**
 * Where records come from, e.g. one VM of the server.
 */
public class CPTOrigin extends CPTObject {

    /**
     * CPTRecordFactory holds the one origin that every new record gets.
     */
    private final String name;

    private final String description;

    /**
     * Starts with ID 0, meaning none yet.
     */
    public CPTOrigin(String name, String description) {
        this(0, name, description);
    }

    public CPTOrigin(int id, String name, String description) {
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
