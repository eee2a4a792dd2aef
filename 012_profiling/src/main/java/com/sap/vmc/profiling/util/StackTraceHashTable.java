package com.sap.vmc.profiling.util;

import com.sap.vmc.profiling.StackTrace;

/**
 * An interning table for the StackTrace class. StackTraces can be looked up both by their id and by their contents.
 */
public abstract class StackTraceHashTable {

    /**
     * Each StackTrace is linked into two chains at once, one by id and one by contents, through
     * separate link fields.
     */
    private StackTrace[] idBuckets;
    private StackTrace[] stackTraceBuckets;
    private int nrOfEntries;
    private int resizeLimit;
    private final double maxLoadFactor;

    /**
     * Creates an empty StackTraceHashTable using the supplied max-load-factor.
     * @param maxLoadFactor 
     */
    public StackTraceHashTable(double maxLoadFactor) {
        if (maxLoadFactor < 0.1 || maxLoadFactor > 10) {
            throw new IllegalArgumentException("Invalid max load factor: " + maxLoadFactor);
        }
        this.maxLoadFactor = maxLoadFactor;
        idBuckets = new StackTrace[128];
        stackTraceBuckets = new StackTrace[128];
        nrOfEntries = 0;
        // Both bucket arrays always have the same length, so one limit governs both.
        resizeLimit = (int) (idBuckets.length * maxLoadFactor);
    }

    /**
     * Creates an empty StackTraceHashTable using the default max-load-factor.
     */
    public StackTraceHashTable() {
        this(5.0);
    }

    /**
     * Gets the number of elements that were added to this HashTable through the add() method.
     * 
     * @return The number of elements that were added to this HashTable through the add() method.
     */
    public int size() {
        return nrOfEntries;
    }

    /**
     * Retrieves the internal id of a StackTrace from the table.
     * 
     * @param stackTrace StackTrace to get internal id of
     * @return The id of the specified StackTrace if it has been added before through the add() method, otherwise -1
     */
    public synchronized int getId(StackTrace stackTrace) {
        final int hash = stackTrace.hashCode();
        // Lookup by contents needs hashCode and equals to agree on StackTrace.
        final int bucket = hash & (stackTraceBuckets.length - 1);

        for (StackTrace entry = stackTraceBuckets[bucket]; entry != null; entry = getNextStackTrace(entry)) {
            if (entry.equals(stackTrace)) {
                return entry.getId();
            }
        }
        // -1 is reserved as "not found", so no stored trace may use id -1.
        return -1;
    }

    /**
     * Retrieves the specified StackTrace from the table. The internal id of the StackTrace can be obtained through the
     * getId(StackTrace) method.
     * 
     * @param id ID to get StackTrace for
     * @return StackTrace with the specified id, if it has been added before through the add() method, otherwise <code>null</code>.
     * 
     */
    public synchronized StackTrace getStackTrace(int id) {
        assert id != -1;

        int bucket = id & (idBuckets.length - 1);

        for (StackTrace entry = idBuckets[bucket]; entry != null; entry = getNextId(entry)) {
            if (entry.getId() == id) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Adds a StackTrace to the table, so that it can be found by its id and by its contents.
     * 
     * @param stackTrace StackTrace to add
     */
    public synchronized void add(StackTrace stackTrace) {
        // add to hashtable

        int bucket = stackTrace.getId() & (idBuckets.length - 1);
        setNextId(stackTrace, idBuckets[bucket]);
        idBuckets[bucket] = stackTrace;

        final int hash = stackTrace.hashCode();
        bucket = hash & (stackTraceBuckets.length - 1);
        setNextStackTrace(stackTrace, stackTraceBuckets[bucket]);
        stackTraceBuckets[bucket] = stackTrace;

        nrOfEntries++;

        // Only the id chains are walked on resize; the contents links are rebuilt by add, because
        // every entry is in exactly one id chain.
        if (nrOfEntries > resizeLimit) {
            final StackTrace[] oldBuckets = idBuckets;
            // The count is reset because the recursive add calls below increment it once per
            // re-added trace.
            nrOfEntries = 0;
            idBuckets = new StackTrace[oldBuckets.length * 2];
            stackTraceBuckets = new StackTrace[oldBuckets.length * 2];
            resizeLimit = (int) (idBuckets.length * maxLoadFactor);
            for (int i = 0; i < oldBuckets.length; i++) {

                StackTrace entry;
                StackTrace next;
                for (entry = oldBuckets[i]; entry != null; entry = next) {
                    // Read before add, which overwrites this entry's id link.
                    next = getNextId(entry);

                    // add without considering multi-threading.
                    add(entry);
                }
            }
        }

    }

    protected abstract void setNextId(StackTrace stackTrace, StackTrace next);

    protected abstract StackTrace getNextId(StackTrace stackTrace);

    protected abstract void setNextStackTrace(StackTrace stackTrace, StackTrace next);

    protected abstract StackTrace getNextStackTrace(StackTrace stackTrace);

}
