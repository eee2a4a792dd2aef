/*
 * Maps threads to CPT_THREAD rows that hold only an ID and a name. toPreparedStatement writes the
 * thread name into parameter 2, and fromResultset rebuilds a CPTThread from the two SELECT_ALL
 * columns.
 */
package com.sap.engine.lib.cpt.io.db;

import com.sap.engine.lib.cpt.CPTIOException;
import com.sap.engine.lib.cpt.CPTThread;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBThreadEntity extends AutoIDDBEntity {
	public static final String TABLE = "CPT_THREAD";
	public static final String ID = "ID";

	private static final String INSERT_MODULE = "INSERT INTO " + TABLE + "(" + ID + ", NAME) " + "VALUES (?, ?)";
	private static final String SELECT_ALL = "SELECT " + ID + ", NAME " + "FROM " + TABLE;

	public DBThreadEntity(Connection conn, IDRange range) {
		super(conn, range);
	}

	/*-----------------------------------------------------------------------------------------------------------------
	 * 
	 * Abstract Methods
	 * 
	 *---------------------------------------------------------------------------------------------------------------*/

	protected Object fromResultset(ResultSet rs) throws SQLException, CPTIOException {
		int i = 1;
		int id = rs.getInt(i++);
		// NAME must not be NULL, because intern is called on the returned String.
		String name = rs.getString(i++).intern();
		// No description is stored or selected, so every thread read back gets an empty
		// description, whatever it had when it was written.
		String description = "";
		CPTThread thread = new CPTThread(id, name, description);
		return thread;
	}

	protected void toPreparedStatement(Object obj, PreparedStatement ps) throws SQLException, CPTIOException {
		// parameter 1 holds the generated ID
		int i = 2;
		CPTThread thread = (CPTThread) obj;
		ps.setString(i++, thread.getName());
	}

	protected String getInsertSQL() {
		return INSERT_MODULE;
	}

	protected String getSelectAllSQL() {
		return SELECT_ALL;
	}
}
