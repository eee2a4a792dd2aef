/*
 * Maps modules to CPT_MODULE rows holding an ID, a name and a description. fromResultset builds a
 * CPTModule from each SELECT_ALL row and records it in module_ids, which getModule then searches.
 * toPreparedStatement writes the module's trace name and description into parameters 2 and 3.
 */
package com.sap.engine.lib.cpt.io.db;

import com.sap.engine.lib.cpt.CPTIOException;
import com.sap.engine.lib.cpt.CPTModule;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

public class DBModuleEntity extends AutoIDDBEntity {
	public static final String TABLE = "CPT_MODULE";
	public static final String ID = "ID";

	private static final String INSERT_MODULE = "INSERT INTO " + TABLE + "(" + ID + ", NAME, DESCRIPTION) "
			+ "VALUES (?, ?, ?)";
	private static final String SELECT_ALL = "SELECT " + ID + ", NAME, DESCRIPTION " + "FROM " + TABLE;

	/**
	 * Static, so modules read through any DBModuleEntity instance are visible to getModule on
	 * every other instance and stay registered for the life of the class. Keys are Long values
	 * built from the int ID.
	 */
	private static final Hashtable module_ids = new Hashtable();

	public DBModuleEntity(Connection conn, IDRange range) {
		super(conn, range);
	}

	public CPTModule getModule(long id) {
		return (CPTModule) module_ids.get(new Long(id));
	}

	/*-----------------------------------------------------------------------------------------------------------------
	 * 
	 * Abstract Methods
	 * 
	 *---------------------------------------------------------------------------------------------------------------*/

	protected Object fromResultset(ResultSet rs) throws SQLException, CPTIOException {
		int i = 1;
		int id = rs.getInt(i++);
		String name = rs.getString(i++).intern();
		String description = rs.getString(i++).intern();
		CPTModule module = new CPTModule(id, name, description);
		module_ids.put(new Long(module.getID()), module);
		return module;
	}

	protected void toPreparedStatement(Object obj, PreparedStatement ps) throws SQLException, CPTIOException {
		// parameter 1 holds the generated ID
		int i = 2;
		CPTModule module = (CPTModule) obj;
		// The NAME column receives getTraceName, while fromResultset passes the stored value back
		// as the constructor's name argument.
		ps.setString(i++, module.getTraceName());
		ps.setString(i++, module.getDescription());
	}

	protected String getInsertSQL() {
		return INSERT_MODULE;
	}

	protected String getSelectAllSQL() {
		return SELECT_ALL;
	}
}
