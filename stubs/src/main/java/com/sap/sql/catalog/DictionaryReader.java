// Stand-in for the Open SQL dictionary reader: reads the tables of the database from its JDBC metadata.
package com.sap.sql.catalog;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The tables of a connection's database.
 */
public class DictionaryReader {

    private final Connection connection;

    public DictionaryReader(Connection connection) {
        this.connection = connection;
    }

    /** The table of that name with its columns, or null if the database has none. */
    public Table getTable(String name) throws SQLException {
        DatabaseMetaData md = connection.getMetaData();
        List<Column> columns = new ArrayList<Column>();
        for (String n : new String[] { name, name.toUpperCase() }) {
            try (ResultSet rs = md.getColumns(null, null, n, null)) {
                while (rs.next()) {
                    columns.add(new Column(rs.getString("COLUMN_NAME")));
                }
            }
            if (!columns.isEmpty()) {
                return new Table(columns);
            }
        }
        return null;
    }
}
