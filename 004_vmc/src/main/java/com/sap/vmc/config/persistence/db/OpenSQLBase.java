package com.sap.vmc.config.persistence.db;

import com.sap.sql.connect.JTSDataSource;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Base of the classes that browse and write the configuration tables (SVMCRT_CONF*) over Open SQL.
 */
public abstract class OpenSQLBase {

    /**
     * @return a connection to the system's database, not in auto-commit mode: a writer commits
     *         or rolls back its changes as one
     */
    protected Connection getConnection() throws SQLException {
        // The caller owns the connection and has to close it.
        Connection cn = JTSDataSource.getDataSource("jdbc/DEFAULT").getConnection();
        // Nothing is written until the caller commits.
        cn.setAutoCommit(false);
        return cn;
    }
}
