/*
 * Writes call records to CPT_RECORD: the origin, action, provider and thread IDs, the start and
 * end timestamps, and the parent record's ID. toPreparedStatement fills parameters 2 to 8 in that
 * order. Reading returns null for every row, so records are only written. getSelectIdSQL and
 * prepareIdStatement are overridden to return null and to do nothing.
 */
package com.sap.engine.lib.cpt.io.db;

import com.sap.engine.lib.cpt.CPTIOException;
import com.sap.engine.lib.cpt.CPTRecord;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBRecordEntity extends AutoIDDBEntity {
	public static final String TABLE = "CPT_RECORD";
	public static final String ID = "ID";

	private static final String INSERT_RECORD = "INSERT INTO "
			+ TABLE
			+ "(ID, ID_ORIGIN, ID_ACTION, ID_PROVIDER, ID_THREAD, START_TS, END_TS, ID_PARENT) "
			+ "VALUES(?, ?, ?, ?, ?, ?, ?, ?)";

	private static final String GET_RECORD_ALL = "SELECT ID, ID_ORIGIN, ID_ACTION, ID_PROVIDER, "
			+ "ID_LAYER, ID_THREAD, START_TS, END_TS " + "FROM " + TABLE;

	public DBRecordEntity(Connection conn, IDRange range) {
		super(conn, range, false);
	}

	/*-----------------------------------------------------------------------------------------------------------------
	 * 
	 * Abstract Methods
	 * 
	 *---------------------------------------------------------------------------------------------------------------*/

	protected Object fromResultset(ResultSet rs) throws SQLException, CPTIOException {
		return null;
	}

	protected String getSelectIdSQL() {
		return null;
	}

	protected void prepareIdStatement(Object obj, PreparedStatement ps) throws SQLException {
	}

	protected void toPreparedStatement(Object obj, PreparedStatement ps) throws SQLException, CPTIOException {
		// parameter 1 holds the generated ID
		int i = 2;
		CPTRecord rec = (CPTRecord) obj;
		// Origin, action, provider and thread must all be set. Each is dereferenced without a
		// check, so a missing one throws a NullPointerException before the timestamps are bound.
		ps.setInt(i++, rec.getOrigin().getID());
		ps.setInt(i++, rec.getAction().getID());
		ps.setInt(i++, rec.getProvider().getID());
		ps.setInt(i++, rec.getThread().getID());
		ps.setLong(i++, rec.getStartTimestamp());
		ps.setLong(i++, rec.getEndTimestamp());
		CPTRecord parent = rec.getParent();
		// A record without a parent is stored with ID_PARENT -1. A root record stores -1, and a
		// child of record 5 stores 5.
		if (parent == null) {
			ps.setInt(i++, -1);
		} else {
			ps.setInt(i++, parent.getID());
		}
	}

	protected String getInsertSQL() {
		return INSERT_RECORD;
	}

	protected String getSelectAllSQL() {
		return GET_RECORD_ALL;
	}
}
