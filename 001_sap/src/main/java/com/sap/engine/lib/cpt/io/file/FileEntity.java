package com.sap.engine.lib.cpt.io.file;

import com.sap.engine.lib.cpt.CPTIOException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The rows of one table file as objects. Inserted rows wait until flush();
 * with autoFlush they are written as soon as flushCount rows wait.
 */
public abstract class FileEntity {

    private final CPTFile file;

    private final int flushCount;

    private final boolean autoFlush;

    private final List pending = new ArrayList();

    protected FileEntity(CPTFile file, int flushCount, boolean autoFlush) throws IOException, CPTIOException {
        this.file = file;
        this.flushCount = flushCount;
        this.autoFlush = autoFlush;
        // getColumns runs from this constructor, before subclass fields are set, so it must not
        // depend on them.
        file.initHeader(getColumns());
    }

    protected abstract Object fromBuffer(ColumnReader in) throws IOException, CPTIOException;

    protected abstract void toBuffer(Object obj, ColumnWriter out) throws IOException, CPTIOException;

    protected abstract FileColumn[] getColumns();

    /**
     * Adds the objects of all written rows (those fromBuffer gives) to the collection.
     */
    public void selectAll(Collection all) throws IOException, CPTIOException {
        // Reads only committed records; pending rows are not seen. Rows that fromBuffer turns into
        // null are skipped, so write-only entities give nothing.
        byte[] row = new byte[file.getRecordLength()];
        int count = file.getCommitedRecordCount();
        for (int i = 0; i < count; i++) {
            file.read(i, row);
            Object obj = fromBuffer(new ColumnReader(getColumns(), row));
            if (obj != null) {
                all.add(obj);
            }
        }
    }

    public synchronized void insert(Object obj) throws IOException, CPTIOException {
        // A fresh zero-filled row, so columns toBuffer does not set are 0.
        byte[] row = new byte[file.getRecordLength()];
        toBuffer(obj, new ColumnWriter(getColumns(), row));
        pending.add(row);
        // Without autoFlush rows wait until flush() is called.
        if (autoFlush && pending.size() >= flushCount) {
            flush();
        }
    }

    /**
     * Appends the waiting rows to the file.
     */
    public synchronized void flush() throws IOException {
        if (pending.isEmpty()) {
            return;
        }
        // Locks the file so rows from several entities are appended at the committed count without
        // overlap.
        synchronized (file) {
            int index = file.getCommitedRecordCount();
            for (int i = 0; i < pending.size(); i++) {
                file.write(index + i, (byte[]) pending.get(i));
            }
        }
        // Cleared only after every row is written; on an IOException the rows stay pending.
        pending.clear();
    }
}
