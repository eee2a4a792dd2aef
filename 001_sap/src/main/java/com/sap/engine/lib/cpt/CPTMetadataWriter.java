package com.sap.engine.lib.cpt;

/**
 * Writes the metadata of a store: providers, modules, actions, metric and
 * correlator definitions and threads. An object the store already holds
 * (by name) gets the ID it has there; a new one gets a new ID.
 */
public abstract class CPTMetadataWriter {

    /**
     * Each store method may set the object's ID. Callers hold this writer's lock from the first
     * store through commit.
     */
    public abstract void storeProvider(CPTProvider provider) throws CPTIOException;

    public abstract void storeModule(CPTModule module) throws CPTIOException;

    public abstract void storeAction(CPTAction action) throws CPTIOException;

    public abstract void storeMetricDefinition(CPTMetricDefinition definition) throws CPTIOException;

    public abstract void storeCorrelatorDefinition(CPTCorrelatorDefinition definition) throws CPTIOException;

    public abstract void storeThread(CPTThread thread) throws CPTIOException;

    public abstract void commit() throws CPTIOException;
}
