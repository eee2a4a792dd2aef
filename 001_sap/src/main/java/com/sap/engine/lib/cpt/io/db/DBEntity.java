package com.sap.engine.lib.cpt.io.db;

import com.sap.engine.lib.cpt.CPTIOException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;

/**
 * The rows of one CPT table as objects. Inserted rows are written at once
 * (autoFlush) or collected in a batch until flush().
 */
public abstract class DBEntity {

    protected final Connection conn;

    protected final boolean autoFlush;

    /**
     * Prepared on the first insert and reused by every later one. flush runs the batch collected
     * on it.
     */
    private PreparedStatement insertStatement;

    protected DBEntity(Connection conn, boolean autoFlush) {
        this.conn = conn;
        this.autoFlush = autoFlush;
    }

    protected abstract Object fromResultset(ResultSet rs) throws SQLException, CPTIOException;

    /**
     * Sets the parameters of the insert statement for the object.
     */
    protected abstract void toPreparedStatement(Object obj, PreparedStatement ps) throws SQLException, CPTIOException;

    protected abstract String getInsertSQL();

    protected abstract String getSelectAllSQL();

    /**
     * @return the insert statement of the table, prepared once
     */
    protected PreparedStatement prepareInsertStatement() throws SQLException {
        if (insertStatement == null) {
            insertStatement = conn.prepareStatement(getInsertSQL());
        }
        return insertStatement;
    }

    public void insert(Object obj) throws SQLException, CPTIOException {
        PreparedStatement ps = prepareInsertStatement();
        toPreparedStatement(obj, ps);
        execute(ps);
    }

    protected void execute(PreparedStatement ps) throws SQLException {
        // With autoFlush every insert is written at once. Without it, rows wait in the batch until
        // flush, which must come before the transaction commits.
        if (autoFlush) {
            ps.executeUpdate();
        } else {
            ps.addBatch();
        }
    }

    /**
     * Writes the collected batch.
     */
    public void flush() throws SQLException {
        // Nothing to write if nothing was inserted or every insert ran at once.
        if (insertStatement != null && !autoFlush) {
            // JDBC empties the batch once executeBatch returns, so a second flush writes no row
            // twice.
            insertStatement.executeBatch();
        }
    }

    /**
     * Adds the objects of all rows (those fromResultset gives) to the collection.
     */
    public void selectAll(Collection all) throws SQLException, CPTIOException {
        Statement st = conn.createStatement();
        try {
            ResultSet rs = st.executeQuery(getSelectAllSQL());
            while (rs.next()) {
                Object obj = fromResultset(rs);
                // fromResultset may return null to leave a row out.
                if (obj != null) {
                    all.add(obj);
                }
            }
        } finally {
            // Closing the statement also closes its ResultSet.
            st.close();
        }
    }
}
