// Stand-in for the RFC connector's record (com.sap.conn.jco): named fields held in memory, the base of structures, tables and parameter lists.
package com.sap.conn.jco;

import com.sap.vmc.util.Utility;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A record has no fixed metadata: a field exists once the caller or the handler sets it. A getter
 * of a field that is not set gives the empty value of the type asked for ("" for a value, 0, ' ',
 * null for a date); a table or structure field is created on first access. Fields are addressed by
 * name or by index, in the order of their first use; a field first used by an index is named by
 * that index. Values keep the type they were set with and are converted when read.
 */
public abstract class JCoRecord {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private final String name;

    /** The field names in the order of their first use (one list for all rows of a table). */
    final List<String> names = new ArrayList<String>();

    JCoRecord(String name) {
        this.name = name;
    }

    /** The values of the current row, or null where a table has no current row. */
    abstract Map<String, Object> values();

    public JCoMetaData getMetaData() {
        return new MetaData(name);
    }

    public JCoFieldIterator getFieldIterator() {
        return new JCoFieldIterator(this);
    }

    /** Sets every field of the current row back to its empty value. */
    public void clear() {
        Map<String, Object> values = values();
        if (values != null) {
            values.clear();
        }
    }

    public void setValue(String field, Object value) {
        Map<String, Object> values = values();
        if (values == null) {
            throw new JCoRuntimeException("Table " + name + " has no current row");
        }
        if (!names.contains(field)) {
            names.add(field);
        }
        values.put(field, value);
    }

    public void setValue(int index, Object value) {
        setValue(nameAt(index), value);
    }

    public boolean isInitialized(String field) {
        return raw(field) != null;
    }

    public Object getValue(String field) {
        Object value = raw(field);
        return value == null ? "" : value;
    }

    public String getString(String field) {
        return text(raw(field));
    }

    public String getString(int index) {
        return text(raw(index));
    }

    public int getInt(String field) {
        return (int) number(raw(field), field);
    }

    public int getInt(int index) {
        return (int) number(raw(index), String.valueOf(index));
    }

    public long getLong(String field) {
        return number(raw(field), field);
    }

    public byte getByte(int index) {
        return (byte) number(raw(index), String.valueOf(index));
    }

    public char getChar(String field) {
        return character(raw(field));
    }

    public Date getDate(String field) {
        return date(raw(field), field);
    }

    public Date getTime(String field) {
        return date(raw(field), field);
    }

    public JCoStructure getStructure(String field) {
        Object value = raw(field);
        if (value instanceof JCoStructure) {
            return (JCoStructure) value;
        }
        JCoStructure structure = new JCoStructure(field);
        attach(field, structure);
        return structure;
    }

    public JCoStructure getStructure(int index) {
        return getStructure(nameAt(index));
    }

    public JCoTable getTable(String field) {
        Object value = raw(field);
        if (value instanceof JCoTable) {
            return (JCoTable) value;
        }
        JCoTable table = new JCoTable(field);
        attach(field, table);
        return table;
    }

    public JCoTable getTable(int index) {
        return getTable(nameAt(index));
    }

    public String toString() {
        return getClass().getSimpleName() + " " + name + values();
    }

    /** The name of the field at the index; fields up to it that have no name yet are named by their index. */
    String nameAt(int index) {
        while (names.size() <= index) {
            names.add(String.valueOf(names.size()));
        }
        return names.get(index);
    }

    /**
     * A field never set gives null, so getters return empty values, where JCo throws
     * JCoRuntimeException for a name not in the metadata.
     */
    Object raw(String field) {
        Map<String, Object> values = values();
        return values == null ? null : values.get(field);
    }

    Object raw(int index) {
        return index < names.size() ? raw(names.get(index)) : null;
    }

    /** Keeps a created table or structure in the current row; a table without rows keeps nothing. */
    private void attach(String field, Object value) {
        if (values() != null) {
            setValue(field, value);
        }
    }

    static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof byte[]) {
            return Utility.getHexRepresentation((byte[]) value);
        }
        if (value instanceof Date) {
            return new SimpleDateFormat(DATE_TIME).format((Date) value);
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }

    private static long number(Object value, String field) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = text(value).trim();
        if (text.length() == 0) {
            return 0;
        }
        try {
            return new BigDecimal(text).longValue();
        } catch (NumberFormatException e) {
            throw new JCoRuntimeException("Field " + field + ": <" + text + "> is not a number");
        }
    }

    private static char character(Object value) {
        if (value instanceof Character) {
            return ((Character) value).charValue();
        }
        String text = text(value);
        return text.length() == 0 ? ' ' : text.charAt(0);
    }

    /** A date, a time or both, from a Date or from the digits of a text (yyyyMMdd, HHmmss or both). */
    private static Date date(Object value, String field) {
        if (value instanceof Date) {
            return (Date) value;
        }
        String digits = text(value).replaceAll("[^0-9]", "");
        if (digits.matches("0*")) {
            return null;
        }
        String pattern = digits.length() == 8 ? "yyyyMMdd" : digits.length() == 6 ? "HHmmss" : "yyyyMMddHHmmss";
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            return format.parse(digits);
        } catch (ParseException e) {
            throw new JCoRuntimeException("Field " + field + ": <" + value + "> is not a date or time");
        }
    }

    /** Metadata without fixed fields. */
    static final class MetaData implements JCoRecordMetaData {

        private final String name;

        MetaData(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean hasField(String fieldName) {
            return true;
        }
    }
}
