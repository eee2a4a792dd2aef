package com.sap.engine.lib.cpt;

/**
 * Writes records to a store: the record, its metrics, its correlators and
 * the relation of both, committed after every commitCount records.
 */
public abstract class CPTWriter {

    private final int commitCount;

    /**
     * Records written since the last commit, guarded by this writer's monitor.
     */
    private int uncommitted;

    /**
     * @param commitCount the number of records written between two commits
     */
    protected CPTWriter(int commitCount) {
        // A count of 1 or less commits after every record. With 100, commits happen on the 100th,
        // 200th, and so on.
        this.commitCount = commitCount;
    }

    public synchronized void write(CPTRecord record) throws CPTIOException {
        try {
            storeRecord(record);
            CPTMetric[] metrics = record.getMetrics();
            for (int i = 0; i < metrics.length; i++) {
                storeMetric(record, metrics[i]);
            }
            CPTCorrelator[] correlators = record.getCorrelators();
            for (int i = 0; i < correlators.length; i++) {
                // The correlator is stored for each record that carries it, then linked to this
                // record.
                storeCorrelator(correlators[i]);
                storeRecordCorrelator(record, correlators[i]);
            }
            // A record is counted only once every part of it is stored.
            if (++uncommitted >= commitCount) {
                uncommitted = 0;
                commit();
            }
        } catch (CPTIOException e) {
            // Only CPTIOException leads to a rollback here. Other exceptions pass through without
            // one.
            rollback();
            throw e;
        }
    }

    protected abstract void storeRecord(CPTRecord r) throws CPTIOException;

    protected abstract void storeMetric(CPTRecord r, CPTMetric m) throws CPTIOException;

    protected abstract void storeCorrelator(CPTCorrelator c) throws CPTIOException;

    protected abstract void storeRecordCorrelator(CPTRecord r, CPTCorrelator c) throws CPTIOException;

    protected abstract void commit() throws CPTIOException;

    protected abstract void rollback();
}
