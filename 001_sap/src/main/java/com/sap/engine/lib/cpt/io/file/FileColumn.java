package com.sap.engine.lib.cpt.io.file;

/**
 * A column of a CPT table file. The types are 0 int, 1 long, 2 double,
 * 3 nvarchar(n), 4 text (an nvarchar of TEXT_LENGTH) and 5 bytes(n);
 * length is the column's size in bytes, the 2-byte length prefix of the
 * variable types included.
 */
public class FileColumn {

    public static final int INT = 0;

    public static final int LONG = 1;

    public static final int DOUBLE = 2;

    public static final int NVARCHAR = 3;

    public static final int TEXT = 4;

    public static final int BYTES = 5;

    /** the number of characters of a text column */
    public static final int TEXT_LENGTH = 256;

    public final String name;

    public final int type;

    /** the size of the column in bytes */
    public final int length;

    public FileColumn(String name, int type) {
        // Text gets TEXT_LENGTH chars; nvarchar and bytes made here have length 0, leaving only
        // the 2-byte prefix.
        this(name, type, type == TEXT ? TEXT_LENGTH : 0);
    }

    /**
     * @param len the number of characters (nvarchar, text) or bytes (bytes)
     */
    public FileColumn(String name, int type, int len) {
        this.name = name;
        this.type = type;
        switch (type) {
            case INT:
                length = 4;
                break;
            case LONG:
            case DOUBLE:
                length = 8;
                break;
            case NVARCHAR:
            case TEXT:
                // e.g. a text column is 2 + 2 * 256 = 514 bytes.
                length = 2 + 2 * len;
                break;
            case BYTES:
                // e.g. bytes(10) is 12 bytes.
                length = 2 + len;
                break;
            default:
                // An unknown type is rejected, so length is always set.
                throw new IllegalArgumentException("Unknown column type " + type + " of column " + name);
        }
    }
}
