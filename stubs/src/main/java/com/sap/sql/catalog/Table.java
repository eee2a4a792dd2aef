// Stand-in for a table of the Open SQL dictionary (see DictionaryReader).
package com.sap.sql.catalog;

import java.util.List;

/**
 * A table and its columns.
 */
public class Table {

    private final List<Column> columns;

    Table(List<Column> columns) {
        this.columns = columns;
    }

    /** The column of that name (case ignored), or null. */
    public Column getColumn(String columnName) {
        for (Column c : columns) {
            if (c.getName().equalsIgnoreCase(columnName)) {
                return c;
            }
        }
        return null;
    }
}
