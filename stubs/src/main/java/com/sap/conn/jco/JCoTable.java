// Stand-in for the RFC connector's table (com.sap.conn.jco): rows of named fields held in memory, read and written at a row cursor.
package com.sap.conn.jco;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fields of a table are those of its current row. Appending rows moves the cursor to the first
 * new row; a table without rows has no current row (getters give empty values, setters fail).
 */
public class JCoTable extends JCoRecord {

    private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    private int row = -1;

    JCoTable(String name) {
        super(name);
    }

    Map<String, Object> values() {
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    public int getNumRows() {
        return rows.size();
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public int getRow() {
        return row;
    }

    public void setRow(int pos) {
        if (pos < 0 || pos >= rows.size()) {
            throw new JCoRuntimeException("Table " + getMetaData().getName() + " has no row " + pos);
        }
        row = pos;
    }

    public void firstRow() {
        row = rows.isEmpty() ? -1 : 0;
    }

    public void lastRow() {
        row = rows.size() - 1;
    }

    public boolean nextRow() {
        if (row + 1 >= rows.size()) {
            return false;
        }
        row++;
        return true;
    }

    public boolean previousRow() {
        if (row <= 0) {
            return false;
        }
        row--;
        return true;
    }

    public void appendRow() {
        appendRows(1);
    }

    public void appendRows(int count) {
        if (count > 0) {
            row = rows.size();
            for (int i = 0; i < count; i++) {
                rows.add(new HashMap<String, Object>());
            }
        }
    }

    public void insertRow(int pos) {
        if (pos < 0 || pos > rows.size()) {
            throw new JCoRuntimeException("Table " + getMetaData().getName() + " has no row " + pos);
        }
        rows.add(pos, new HashMap<String, Object>());
        row = pos;
    }

    public void deleteRow() {
        if (values() != null) {
            rows.remove(row);
            row = Math.min(row, rows.size() - 1);
        }
    }

    /** Deletes all rows. */
    public void clear() {
        rows.clear();
        row = -1;
    }
}
