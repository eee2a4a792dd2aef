// Stand-in for a column of the Open SQL dictionary (see DictionaryReader).
package com.sap.sql.catalog;

/**
 * A column of a table.
 */
public class Column {

    private final String name;
    Column(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
