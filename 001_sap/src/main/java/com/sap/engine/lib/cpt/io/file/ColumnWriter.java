package com.sap.engine.lib.cpt.io.file;

import java.nio.ByteBuffer;

/**
 * Writes the columns (1-based) of a row. Strings and bytes longer than
 * their column are cut.
 */
public class ColumnWriter {

    private final FileColumn[] columns;

    private final ByteBuffer row;

    private final int[] offsets;

    public ColumnWriter(FileColumn[] columns, byte[] row) {
        this.columns = columns;
        this.row = ByteBuffer.wrap(row);
        this.offsets = ColumnReader.offsets(columns);
    }

    public void setInt(int col, int value) {
        row.putInt(offsets[col - 1], value);
    }

    public void setLong(int col, long value) {
        row.putLong(offsets[col - 1], value);
    }

    public void setDouble(int col, double value) {
        row.putDouble(offsets[col - 1], value);
    }

    public void setString(int col, String value) {
        int pos = offsets[col - 1];
        // Null is written as an empty string, so it reads back as "" and never as null.
        String s = value == null ? "" : value;
        // The prefix takes 2 bytes and each char 2; e.g. a text column of 514 bytes holds (514 -
        // 2) / 2 = 256 chars.
        int len = Math.min(s.length(), (columns[col - 1].length - 2) / 2);
        row.putShort(pos, (short) len);
        for (int i = 0; i < len; i++) {
            row.putChar(pos + 2 + 2 * i, s.charAt(i));
        }
    }

    public void setBytes(int col, byte[] value) {
        int pos = offsets[col - 1];
        // Null writes length 0; longer arrays are cut to the column minus its 2-byte prefix.
        int len = value == null ? 0 : Math.min(value.length, columns[col - 1].length - 2);
        row.putShort(pos, (short) len);
        for (int i = 0; i < len; i++) {
            row.put(pos + 2 + i, value[i]);
        }
    }
}
