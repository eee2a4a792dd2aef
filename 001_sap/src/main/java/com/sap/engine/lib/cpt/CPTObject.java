package com.sap.engine.lib.cpt;

/**
 * An object of the CPT store with its numeric ID. The store gives the ID
 * when it writes the object for the first time (0 means: none yet).
 */
public abstract class CPTObject {

    private int id;

    protected CPTObject(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }

    /**
     * Called when the store writes the object, and by CPTRecord to set a new record ID.
     */
    public void setID(int id) {
        this.id = id;
    }
}
