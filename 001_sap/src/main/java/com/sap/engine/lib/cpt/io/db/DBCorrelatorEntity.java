/*
 * Maps correlators to rows of the CPT_CORRELATOR table. toPreparedStatement writes the definition
 * type, flags and value bytes into parameters 2 to 4 of the INSERT returned by getInsertSQL, and
 * fromResultset walks the four SELECT_ALL columns in the same order. A correlator without a
 * definition is refused with a CPTIOException before any parameter is set.
 */
package com.sap.engine.lib.cpt.io.db;

import com.sap.engine.lib.cpt.CPTCorrelator;
import com.sap.engine.lib.cpt.CPTCorrelatorDefinition;
import com.sap.engine.lib.cpt.CPTIOException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBCorrelatorEntity extends AutoIDDBEntity {
	public static final String TABLE = "CPT_CORRELATOR";
	public static final String ID = "ID";

	private static final String SELECT_ALL = "SELECT ID, ID_CORR_DEF, FLAGS, " + "BYTES FROM " + TABLE;

	private static final String INSERT_DEF = "INSERT INTO " + TABLE
			+ "(ID, ID_CORR_DEF, FLAGS, BYTES ) VALUES(?, ?, ?, ?)";

	public DBCorrelatorEntity(Connection conn, IDRange range) {
		super(conn, range);
	}

	/*-----------------------------------------------------------------------------------------------------------------
	 * 
	 * Abstract Methods
	 * 
	 *---------------------------------------------------------------------------------------------------------------*/

	protected Object fromResultset(ResultSet rs) throws SQLException, CPTIOException {
		// the columns are read but no correlator object is built
		int i = 1;
		// ID and ID_CORR_DEF are fetched as BigDecimal and narrowed to long, following the column
		// order of SELECT_ALL.
		rs.getBigDecimal(i++).longValue();
		rs.getBigDecimal(i++).longValue();
		rs.getInt(i++);
		rs.getBytes(i++);
		return null;
	}

	protected void toPreparedStatement(Object obj, PreparedStatement ps) throws SQLException, CPTIOException {
		// parameter 1 holds the generated ID
		int i = 2;
		CPTCorrelator correlator = (CPTCorrelator) obj;
		CPTCorrelatorDefinition def = correlator.getType();
		if (def == null) {
			throw new CPTIOException("Illegal correlator state - missing definition");
		}
		correlator.getParent();
		// ID_CORR_DEF receives the definition's getType value, which the null check above
		// guarantees can be read.
		ps.setInt(i++, def.getType());
		ps.setInt(i++, correlator.getFlags());
		ps.setBytes(i++, correlator.getValue());
	}

	protected String getInsertSQL() {
		return INSERT_DEF;
	}

	protected String getSelectAllSQL() {
		return SELECT_ALL;
	}
}
