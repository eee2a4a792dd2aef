// Stand-in for the services of the Open SQL layer: the dictionary of a connection's database.
package com.sap.sql;

import com.sap.sql.catalog.DictionaryReader;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Entry to the database dictionary.
 */
public final class DatabaseServices {

    private DatabaseServices() {
    }

    /** The dictionary of the connection's database. */
    public static DictionaryReader getDictionaryReader(Connection connection) throws SQLException {
        return new DictionaryReader(connection);
    }
}
