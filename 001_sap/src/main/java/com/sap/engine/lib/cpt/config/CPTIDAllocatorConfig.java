package com.sap.engine.lib.cpt.config;

/**
 * How many IDs a store reserves at once for its tables.
 */
public interface CPTIDAllocatorConfig {

    public int getMetricAllocRange();

    public int getCorrelatorAllocRange();

    /**
     * CPTFactory does not read these sizes.
     */
    public int getRecordAllocRange();
}
