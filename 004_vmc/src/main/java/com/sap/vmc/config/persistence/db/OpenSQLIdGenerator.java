package com.sap.vmc.config.persistence.db;

/**
 * Hands out consecutive node ids, starting with the first free one.
 */
public class OpenSQLIdGenerator {

    private int nextId;

    public OpenSQLIdGenerator(int firstId) {
        nextId = firstId;
    }

    public int nextId() {
        // Returns the id, then advances: starting at 7 gives 7, 8, 9.
        return nextId++;
    }
}
