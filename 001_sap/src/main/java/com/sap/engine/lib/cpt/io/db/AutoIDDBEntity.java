package com.sap.engine.lib.cpt.io.db;

import com.sap.engine.lib.cpt.CPTIOException;
import com.sap.engine.lib.cpt.CPTObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A table whose first column is the ID: parameter 1 of the insert statement.
 * An object without ID gets the next one of the table's range; a table that
 * can find the row of an object (getSelectIdSQL) gives it the ID found
 * instead of inserting it again.
 */
public abstract class AutoIDDBEntity extends DBEntity {

    protected final IDRange range;

    protected AutoIDDBEntity(Connection conn, IDRange range) {
        this(conn, range, true);
    }

    protected AutoIDDBEntity(Connection conn, IDRange range, boolean autoFlush) {
        super(conn, autoFlush);
        this.range = range;
    }

    /**
     * @return the query of the ID of an object's row, or null if rows are not looked up
     */
    protected String getSelectIdSQL() {
        return null;
    }

    /**
     * Sets the parameters of the ID query for the object.
     */
    protected void prepareIdStatement(Object obj, PreparedStatement ps) throws SQLException {
    }

    public void insert(Object obj) throws SQLException, CPTIOException {
        CPTObject o = (CPTObject) obj;
        // When a lookup query exists and finds a row, the object takes that ID and nothing is
        // inserted, even if it already had an ID.
        String select = getSelectIdSQL();
        if (select != null) {
            // The lookup statement is prepared and closed on every insert. The insert statement is
            // kept.
            PreparedStatement ps = conn.prepareStatement(select);
            try {
                prepareIdStatement(obj, ps);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    o.setID(rs.getInt(1));
                    return;
                }
            } finally {
                ps.close();
            }
        }
        // An ID above 0 is kept, so callers can give IDs in advance. 0 or less draws the next ID
        // of the range.
        if (o.getID() <= 0) {
            o.setID(range.next());
        }
        PreparedStatement ps = prepareInsertStatement();
        // toPreparedStatement fills the other columns, from parameter 2 on.
        ps.setInt(1, o.getID());
        toPreparedStatement(obj, ps);
        execute(ps);
    }
}
