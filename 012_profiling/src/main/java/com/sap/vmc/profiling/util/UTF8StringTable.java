package com.sap.vmc.profiling.util;

/**
 * A class that enables unified access to a set of strings stored as UTF-8 encoded byte arrays.
 * Just does interning, but is not very fast.
 */
public final class UTF8StringTable {
    private byte[][] entries;
    private int nrOfEntries;
    private int resizeLimit;
    private final double maxLoadFactor;

    /**
     * Creates an empty UTF8StringTable using the supplied max-load-factor.
     * 
     * @param loadFactor The maximum load of the table
     */
    public UTF8StringTable(double loadFactor) {
        if (loadFactor < 0.1 || loadFactor > 0.9) {
            throw new IllegalArgumentException("Illegal load factor of " + loadFactor);
        }
        this.maxLoadFactor = loadFactor;
        entries = new byte[128][];
        nrOfEntries = 0;
        resizeLimit = (int) (entries.length * loadFactor);
    }

    /**
     * Creates an empty UTF8StringTable using the default max-load-factor.
     */
    public UTF8StringTable() {
        this(0.75);
    }

    /**
     * Gets the number of elements that were added to this HashTable through the intern() method.
     * 
     * @return The number of elements that were added to this HashTable through the intern() method.
     */
    public int size() {
        return nrOfEntries;
    }

    /**
     * Interns a UTF-8 encoded string. Returns the specified bytes if they do not match any string
     * encoded in this table. Otherwise returns the entry in the table with the equal bytes.
     * 
     * @param toIntern
     *            The bytes that describe a string
     * @return The specified bytes if an equal entry could not be found in the table, otherwise the
     *         entry in the table with the same bytes.
     */
    public byte[] intern(byte[] toIntern) {
        // add to hashtable
        int hash = 0;
        // The hash is computed over signed bytes outside the lock; for example {1, 2} gives
        // ((0+1)*31+2)*31 = 1023.
        for (int i = 0; i < toIntern.length; i++) {
            hash += toIntern[i];
            hash *= 31;
        }

        // Only probing and inserting need the lock; the hash depends only on the argument.
        synchronized (this) {
            // find index
            int index;
            int mask = entries.length - 1;
            byte[] currEntry;
            // The 0.9 load cap guarantees a null slot, so the loop ends by returning before the
            // assert.
            for (int i = 0; i < entries.length; i++) {
                index = (hash + i) & mask;
                currEntry = entries[index];
                if (currEntry == null) {
                    // no entry found, add toIntern to the table
                    add(index, toIntern);
                    return toIntern;
                }
                // Null arrays are never stored, and an empty array matches only another empty
                // array.
                if (equals(currEntry, toIntern)) {
                    // entry found, return it
                    return currEntry;
                }
            }
        }
        // this should never happen, as the hashtable gets resized as soon as it's 90% full
        // so there must always be an empty place!
        assert false;
        return null;
    }

    /**
     * Whether <code>array1</code> is equal to <code>array2</code> byte-wise.
     * 
     * @param array1 First array
     * @param array2 Second array
     * @return <code>true</code> if <code>array1</code> is equal to <code>array2</code> byte-wise, otherwise <code>false</code>
     */
    private boolean equals(byte[] array1, byte[] array2) {
        if (array1.length != array2.length) {
            return false;
        }

        // check contents
        for (int i = array1.length - 1; i >= 0; i--) {
            if (array1[i] != array2[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Callers must hold the lock, because intern is re-entered during rehashing to place the old
     * entries.
     */
    private void add(int index, byte[] toAdd) {
        entries[index] = toAdd;
        nrOfEntries++;

        if (nrOfEntries > resizeLimit) {
            final byte[][] oldEntries = entries;
            // Recounted as intern re-adds each old entry into the doubled array.
            nrOfEntries = 0;
            entries = new byte[oldEntries.length * 2][];
            resizeLimit = (int) (entries.length * maxLoadFactor);

            for (int i = 0; i < oldEntries.length; i++) {
                byte[] oldEntry = oldEntries[i];
                if (oldEntry != null) {
                    intern(oldEntry);
                }
            }
        }
    }

   
}
