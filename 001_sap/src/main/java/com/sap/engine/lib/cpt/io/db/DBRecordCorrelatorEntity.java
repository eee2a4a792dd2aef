/*
 * Writes the links between records and correlators into CPT_RECORD_CORR, one row per pair of IDs.
 * The generic object hooks are not used. Instead, insert takes the record and correlator directly
 * and binds their IDs. toPreparedStatement always throws, and fromResultset yields null for any
 * row.
 */
package com.sap.engine.lib.cpt.io.db;

import com.sap.engine.lib.cpt.CPTCorrelator;
import com.sap.engine.lib.cpt.CPTIOException;
import com.sap.engine.lib.cpt.CPTRecord;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBRecordCorrelatorEntity extends DBEntity {

	public static final String TABLE = "CPT_RECORD_CORR";

	private static final String INSERT_RECORD = "INSERT INTO " + TABLE
			+ "(ID_RECORD, ID_CORRELATOR) VALUES(?, ?)";

	private static final String GET_RECORD_ALL = "SELECT ID_RECORD, " + "ID_CORRELATOR " + "FROM " + TABLE;

	public DBRecordCorrelatorEntity(Connection conn) {
		super(conn, false);
	}

	/**
	 * With autoFlush set, the row is written at once. Otherwise it is added to the statement's
	 * batch and reaches the table only when that batch is executed.
	 */
	public void insert(CPTRecord record, CPTCorrelator correlator) throws SQLException {
		CPTRecord rec = (CPTRecord) record;
		CPTCorrelator corr = (CPTCorrelator) correlator;
		PreparedStatement ps = prepareInsertStatement();
		ps.setInt(1, rec.getID());
		ps.setInt(2, corr.getID());
		if (autoFlush) {
			ps.executeUpdate();
		} else {
			ps.addBatch();
		}
	}

	protected Object fromResultset(ResultSet rs) throws SQLException, CPTIOException {
		return null;
	}

	protected void toPreparedStatement(Object obj, PreparedStatement ps) throws SQLException, CPTIOException {
		throw new CPTIOException("Invalid method call");
	}

	protected String getInsertSQL() {
		return INSERT_RECORD;
	}

	protected String getSelectAllSQL() {
		return GET_RECORD_ALL;
	}
}
