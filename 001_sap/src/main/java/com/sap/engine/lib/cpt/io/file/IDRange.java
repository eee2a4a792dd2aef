package com.sap.engine.lib.cpt.io.file;

import com.sap.engine.lib.cpt.CPTIOException;

import java.io.IOException;

/**
 * The IDs of a table that the allocator has reserved for this store; when
 * they are used up, the next block of max IDs is reserved.
 */
public class IDRange {

    private final IDAllocator allocator;

    private final String table;

    private final int max;

    private int start;

    private int end;

    private int current;

    /**
     * start, end and current stay 0 until init is called.
     */
    public IDRange(IDAllocator allocator, String table, int max) {
        this.allocator = allocator;
        this.table = table;
        this.max = max;
    }

    public synchronized void init(int start, int end, int current) {
        this.start = start;
        this.end = end;
        this.current = current;
    }

    public synchronized void init(int start, int end) {
        init(start, end, start);
    }

    /**
     * @return the next ID, reserving a new block when the range is used up
     */
    public synchronized int next() throws IOException, CPTIOException {
        // The next block follows end directly; e.g. end 99 and max 100 reserve 100 to 199.
        if (current > end) {
            int nextStart = end + 1;
            allocator.allocate(table, nextStart, max);
            init(nextStart, nextStart + max - 1);
        }
        // Returns current, then moves past it, so an ID is handed out once.
        return current++;
    }
}
