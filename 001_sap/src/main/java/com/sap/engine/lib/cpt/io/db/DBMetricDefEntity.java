/*
 * Maps metric definitions to the CPT_METRIC_DEF table and keeps every definition it reads in an
 * id-keyed table. fromResultset builds a CPTMetricDefinition from one SELECT_ALL row and registers
 * it in def_ids, so getMetricDef finds a definition only after its row has been read through this
 * same instance. toPreparedStatement writes the collection flag, semantics, data type, name and
 * description into parameters 2 to 6.
 */
package com.sap.engine.lib.cpt.io.db;

import com.sap.engine.lib.cpt.CPTIOException;
import com.sap.engine.lib.cpt.CPTMetricDefinition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

public class DBMetricDefEntity extends AutoIDDBEntity {
	public static final String TABLE = "CPT_METRIC_DEF";
	public static final String ID = "ID";

	private static final String SELECT_ALL = "SELECT ID, " + "IS_COLLECTION, " + "SEMANTICS, " + "DATA_TYPE, "
			+ "NAME, " + "DESCRIPTION " + "FROM " + TABLE;

	private static final String INSERT_DEF = "INSERT INTO " + TABLE
			+ "(ID, IS_COLLECTION, SEMANTICS, DATA_TYPE, NAME, DESCRIPTION) "
			+ "VALUES(?, ?, ?, ?, ?, ?)";

	/**
	 * Per-instance cache filled only by fromResultset and keyed by Long. getMetricDef builds the
	 * same kind of Long key, so an id read as int 7 is found by getMetricDef(7L).
	 */
	protected Hashtable def_ids = new Hashtable();

	public DBMetricDefEntity(Connection conn, IDRange range) {
		super(conn, range);
	}

	public CPTMetricDefinition getMetricDef(long id) {
		return (CPTMetricDefinition) def_ids.get(new Long(id));
	}

	/*-----------------------------------------------------------------------------------------------------------------
	 * 
	 * Abstract Methods
	 * 
	 *---------------------------------------------------------------------------------------------------------------*/

	protected Object fromResultset(ResultSet rs) throws SQLException, CPTIOException {
		int i = 1;
		int id = rs.getInt(i++);
		// Any nonzero value reads as a collection, so 2 becomes true. toPreparedStatement writes
		// back only 1 or 0.
		boolean collection = rs.getInt(i++) == 0 ? false : true;
		int sem = rs.getInt(i++);
		int type = rs.getInt(i++);
		String name = rs.getString(i++).intern();
		String desc = rs.getString(i++).intern();
		// The constructor takes the data type before the semantics, the reverse of the column
		// order just read.
		CPTMetricDefinition result = new CPTMetricDefinition(id, collection, type, sem, name, desc);
		def_ids.put(new Long(id), result);
		return result;
	}

	protected void toPreparedStatement(Object obj, PreparedStatement ps) throws SQLException, CPTIOException {
		// parameter 1 holds the generated ID
		int i = 2;
		CPTMetricDefinition def = (CPTMetricDefinition) obj;
		ps.setInt(i++, def.isCollection() ? 1 : 0);
		ps.setInt(i++, def.getSemantics());
		ps.setInt(i++, def.getDataType());
		ps.setString(i++, def.getName());
		ps.setString(i++, def.getDescription());
	}

	protected String getInsertSQL() {
		return INSERT_DEF;
	}

	protected String getSelectAllSQL() {
		return SELECT_ALL;
	}
}
