package com.sap.engine.lib.cpt.io.file;

import java.nio.ByteBuffer;

/**
 * Reads the columns (1-based) of a row.
 */
public class ColumnReader {

    private final FileColumn[] columns;

    private final ByteBuffer row;

    private final int[] offsets;

    public ColumnReader(FileColumn[] columns, byte[] row) {
        this.columns = columns;
        this.row = ByteBuffer.wrap(row);
        this.offsets = offsets(columns);
    }

    /**
     * Column i starts after the lengths of all columns before it; e.g. INT, LONG, TEXT start at 0,
     * 4 and 12.
     */
    static int[] offsets(FileColumn[] columns) {
        int[] offsets = new int[columns.length];
        for (int i = 1; i < columns.length; i++) {
            offsets[i] = offsets[i - 1] + columns[i - 1].length;
        }
        return offsets;
    }

    public int getInt(int col) {
        // Absolute get in the buffer's default big-endian order, so the position never moves and
        // reads need no order.
        return row.getInt(offsets[col - 1]);
    }

    public long getLong(int col) {
        return row.getLong(offsets[col - 1]);
    }

    public double getDouble(int col) {
        return row.getDouble(offsets[col - 1]);
    }

    public String getString(int col) {
        int pos = offsets[col - 1];
        // A 2-byte length prefix, then len chars of 2 bytes each.
        int len = row.getShort(pos);
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            chars[i] = row.getChar(pos + 2 + 2 * i);
        }
        return new String(chars);
    }

    public byte[] getBytes(int col) {
        int pos = offsets[col - 1];
        byte[] bytes = new byte[row.getShort(pos)];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = row.get(pos + 2 + i);
        }
        return bytes;
    }
}
