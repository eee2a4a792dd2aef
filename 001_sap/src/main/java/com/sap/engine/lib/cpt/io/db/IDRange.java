package com.sap.engine.lib.cpt.io.db;

import java.sql.SQLException;

/**
 * The IDs of a table that the allocator has reserved in CPT_ALLOC_ID; when
 * they are used up, the next block of max IDs is reserved.
 */
public class IDRange {

    private final IDAllocator allocator;

    private final String table;

    private final int max;

    private final boolean global;

    private int end;

    private int current;

    public IDRange(IDAllocator allocator, String table, int max, boolean global) {
        this.allocator = allocator;
        this.table = table;
        this.max = max;
        this.global = global;
    }

    /**
     * allocate must come back through here with the new block. Otherwise next goes on past end.
     */
    public synchronized void init(int start, int end, int current) {
        this.end = end;
        this.current = current;
    }

    /**
     * Reserves the next block of IDs.
     */
    public synchronized void allocate() throws SQLException {
        allocator.allocate(this, table, max, global);
    }

    public synchronized int next() throws SQLException {
        // end is inclusive. After init(s, 200, 101), next gives 101 to 200, and the call after
        // that reserves a new block. The lock keeps concurrent callers from getting one ID twice.
        if (current > end) {
            allocate();
        }
        return current++;
    }
}
