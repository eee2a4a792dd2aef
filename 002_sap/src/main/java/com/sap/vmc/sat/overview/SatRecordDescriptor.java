package com.sap.vmc.sat.overview;

/**
 * One trace record of a thread, with the records nested in it.
 */
public interface SatRecordDescriptor {

    public int getRecordId();

    public long getStartTimeStamp();

    public long getEndTimeStamp();

    public long getElapsedTime();

    public long getNetTime();

    /**
     * @return 1 system, 2 application or 3 database layer
     */
    public int getProcessingLayer();

    /**
     * Each sub-record is again a SatRecordDescriptor, so walking the tree needs recursion.
     */
    public SatRecordDescriptor[] getSubRecords();
}
