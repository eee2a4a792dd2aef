// Stand-in for the RFC connector's field (com.sap.conn.jco): one field of a record's current row, its value and a type read off the value.
package com.sap.conn.jco;

import java.math.BigDecimal;

public class JCoField {

    private static final int TYPE_CHAR = 0;
    private static final int TYPE_BCD = 2;
    private static final int TYPE_NUM = 6;
    private static final int TYPE_STRUCTURE = 17;
    private static final int TYPE_STRING = 29;
    private static final int TYPE_XSTRING = 30;
    private static final int TYPE_TABLE = 99;

    private final JCoRecord record;
    private final String name;

    JCoField(JCoRecord record, String name) {
        this.record = record;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return record.getValue(name);
    }

    public String getString() {
        return record.getString(name);
    }

    public JCoStructure getStructure() {
        return record.getStructure(name);
    }

    public JCoTable getTable() {
        return record.getTable(name);
    }

    /** The type of the value held: without fixed metadata, texts are strings and whole numbers are numeric texts. */
    public int getType() {
        Object value = record.raw(name);
        if (value instanceof JCoTable) {
            return TYPE_TABLE;
        }
        if (value instanceof JCoStructure) {
            return TYPE_STRUCTURE;
        }
        if (value instanceof Character) {
            return TYPE_CHAR;
        }
        if (value instanceof byte[]) {
            return TYPE_XSTRING;
        }
        if (value instanceof BigDecimal || value instanceof Double || value instanceof Float) {
            return TYPE_BCD;
        }
        if (value instanceof Number) {
            return TYPE_NUM;
        }
        return TYPE_STRING;
    }

    public String getTypeAsString() {
        switch (getType()) {
            case TYPE_TABLE: return "TABLE";
            case TYPE_STRUCTURE: return "STRUCTURE";
            case TYPE_CHAR: return "CHAR";
            case TYPE_XSTRING: return "XSTRING";
            case TYPE_BCD: return "BCD";
            case TYPE_NUM: return "NUM";
            default: return "STRING";
        }
    }

    /**
     * Length of the value held, not the declared field length JCo gives.
     */
    public int getByteLength() {
        Object value = record.raw(name);
        return value instanceof byte[] ? ((byte[]) value).length : getString().length();
    }

    /**
     * Scale of a BigDecimal value, not the declared decimals JCo gives.
     */
    public int getDecimals() {
        Object value = record.raw(name);
        return value instanceof BigDecimal ? Math.max(0, ((BigDecimal) value).scale()) : 0;
    }
}
