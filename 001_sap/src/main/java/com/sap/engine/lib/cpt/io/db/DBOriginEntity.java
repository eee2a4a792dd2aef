/*
 * Maps origins to CPT_ORIGIN rows holding an ID, a name and a description. toPreparedStatement
 * writes the name and description into parameters 2 and 3 of the INSERT. fromResultset rebuilds a
 * CPTOrigin from the three SELECT_ALL columns in the same order. Unlike DBModuleEntity, nothing
 * read here is cached.
 */
package com.sap.engine.lib.cpt.io.db;

import com.sap.engine.lib.cpt.CPTIOException;
import com.sap.engine.lib.cpt.CPTOrigin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBOriginEntity extends AutoIDDBEntity {
	public static final String TABLE = "CPT_ORIGIN";
	public static final String ID = "ID";

	private static final String INSERT_MODULE = "INSERT INTO " + TABLE + "(" + ID + ", NAME, DESCRIPTION) "
			+ "VALUES (?, ?, ?)";
	private static final String SELECT_ALL = "SELECT " + ID + ", NAME, DESCRIPTION " + "FROM " + TABLE;

	public DBOriginEntity(Connection conn, IDRange range) {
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
		// NAME and DESCRIPTION must not be NULL, because getString returns null for SQL NULL and
		// intern would then throw a NullPointerException. Interning lets origins with equal text
		// share one String.
		String name = rs.getString(i++).intern();
		String description = rs.getString(i++).intern();
		CPTOrigin origin = new CPTOrigin(id, name, description);
		return origin;
	}

	protected void toPreparedStatement(Object obj, PreparedStatement ps) throws SQLException, CPTIOException {
		// parameter 1 holds the generated ID
		int i = 2;
		CPTOrigin origin = (CPTOrigin) obj;
		ps.setString(i++, origin.getName());
		ps.setString(i++, origin.getDescription());
	}

	protected String getInsertSQL() {
		return INSERT_MODULE;
	}

	protected String getSelectAllSQL() {
		return SELECT_ALL;
	}
}
