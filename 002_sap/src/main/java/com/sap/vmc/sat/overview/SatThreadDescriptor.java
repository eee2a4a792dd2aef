package com.sap.vmc.sat.overview;

/**
 * One thread of a traced request: its times and the tree of its records.
 */
public interface SatThreadDescriptor {

    public String getThreadName();

    /**
     * Times of this thread alone; the request's totals are in SatRequestDescriptor.
     */
    public long getThreadGrossTime();

    public long getSystemLayerNetTime();

    public long getApplicationLayerNetTime();

    public long getDatabaseLayerNetTime();

    /**
     * @return the top-level records of the thread
     */
    public SatRecordDescriptor[] getTraceRecordTree();
}
