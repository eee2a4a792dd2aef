/*
 * Maps providers to CPT_PROVIDER rows made of an ID, a name and a description. toPreparedStatement
 * fills parameters 2 and 3 with the provider's name and description. fromResultset turns each
 * SELECT_ALL row back into a CPTProvider without caching it. The column lists in the INSERT and
 * SELECT strings must keep the order that the index counters assume.
 */
package com.sap.engine.lib.cpt.io.db;

import com.sap.engine.lib.cpt.CPTIOException;
import com.sap.engine.lib.cpt.CPTProvider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBProviderEntity extends AutoIDDBEntity {
	public static final String TABLE = "CPT_PROVIDER";
	public static final String ID = "ID";

	private static final String INSERT_MODULE = "INSERT INTO " + TABLE + "(" + ID + ", NAME, DESCRIPTION) "
			+ "VALUES (?, ?, ?)";
	private static final String SELECT_ALL = "SELECT " + ID + ", NAME, DESCRIPTION " + "FROM " + TABLE;

	public DBProviderEntity(Connection conn, IDRange range) {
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
		// Strings are interned so providers sharing a name or description share one String. A NULL
		// column would make intern throw a NullPointerException.
		String name = rs.getString(i++).intern();
		String description = rs.getString(i++).intern();
		// The ID read from the row is passed to the object as it is, and no new ID is drawn from
		// the range here.
		CPTProvider prov = new CPTProvider(id, name, description);
		return prov;
	}

	protected void toPreparedStatement(Object obj, PreparedStatement ps) throws SQLException, CPTIOException {
		// parameter 1 holds the generated ID
		int i = 2;
		CPTProvider prov = (CPTProvider) obj;
		ps.setString(i++, prov.getName());
		ps.setString(i++, prov.getDescription());
	}

	protected String getInsertSQL() {
		return INSERT_MODULE;
	}

	protected String getSelectAllSQL() {
		return SELECT_ALL;
	}
}
