package com.sap.engine.lib.cpt;

import com.sap.engine.lib.cpt.config.CPTStorageConfig;

/**
 * A kind of store, named by its class in the storage configuration: gives
 * the writers of one store and the IDs of its records.
 */
public abstract class CPTStorageHandler {

    /**
     * Opens the store that the configuration describes.
     */
    public abstract void init(CPTStorageConfig config) throws CPTException;

    /**
     * Callers lock the returned object. Returning the same one on each call keeps their stores and
     * commits apart.
     */
    public abstract CPTMetadataWriter getMetadataWriter();

    public abstract CPTWriter getWriter();

    /**
     * @return a new ID for a record of this store
     */
    public abstract int nextRecordID() throws CPTIOException;
}
