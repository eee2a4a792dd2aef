/*
 * Writes metrics as rows of CPT_METRIC, linking each one to its definition and to the record it
 * belongs to. toPreparedStatement rejects a metric that lacks either link with a CPTIOException.
 * It then stores the definition ID, the record ID and a text form of the value chosen by the
 * definition's data type. Reading only walks the four SELECT_ALL columns. Like DBRecordEntity, the
 * constructor passes false as a third argument to the base class.
 */
package com.sap.engine.lib.cpt.io.db;

import com.sap.engine.lib.cpt.CPTIOException;
import com.sap.engine.lib.cpt.CPTMetric;
import com.sap.engine.lib.cpt.CPTMetricDefinition;
import com.sap.engine.lib.cpt.CPTRecord;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBMetricEntity extends AutoIDDBEntity {
	public static final String TABLE = "CPT_METRIC";

	public static final String ID = "ID";

	protected static final int MAX_STRING_SIZE = 4096;

	private static final String SELECT_ALL = "SELECT ID, " + "ID_METRIC_DEF, " + "ID_RECORD, " + "METRIC_VALUE "
			+ "FROM " + TABLE;
	private static final String INSERT_DEF = "INSERT INTO " + TABLE
			+ "(ID, ID_METRIC_DEF, ID_RECORD, METRIC_VALUE) " + "VALUES(?, ?, ?, ?)";

	public DBMetricEntity(Connection conn, IDRange range) {
		super(conn, range, false);
	}

	/*-----------------------------------------------------------------------------------------------------------------
	 * 
	 * Abstract Methods
	 * 
	 *---------------------------------------------------------------------------------------------------------------*/

	protected Object fromResultset(ResultSet rs) throws SQLException, CPTIOException {
		// the columns are read but no metric object is built
		int i = 1;
		int id = rs.getInt(i++);
		int id_def = rs.getInt(i++);
		int id_record = rs.getInt(i++);
		String value = rs.getString(i++).intern();
		return null;
	}

	protected void toPreparedStatement(Object obj, PreparedStatement ps) throws SQLException, CPTIOException {
		// parameter 1 holds the generated ID
		int i = 2;
		CPTMetric metric = (CPTMetric) obj;
		CPTMetricDefinition def = metric.getDefinition();
		if (def == null) {
			throw new CPTIOException("Invalid metric object - no definition");
		}
		// Both checks run before any parameter is set, so a rejected metric binds nothing to
		// parameters 2 to 4.
		CPTRecord record = metric.getRecord();
		if (record == null) {
			throw new CPTIOException("Invalid metric object - no record");
		}
		ps.setInt(i++, def.getID());
		ps.setInt(i++, record.getID());
		// the value is stored as text: 0 = long, 1 = double, 2 = string
		if (((CPTMetric) obj).getDefinition().getDataType() == 0) {
			// A long 42 is stored as "42" and a double 1.5 as "1.5". String.valueOf uses Java's
			// own text form, so a large double such as 1e10 appears as "1.0E10".
			ps.setString(i++, String.valueOf(((CPTMetric) obj).getLongValue()));
		} else if (((CPTMetric) obj).getDefinition().getDataType() == 1) {
			ps.setString(i++, String.valueOf(((CPTMetric) obj).getDoubleValue()));
		} else if (((CPTMetric) obj).getDefinition().getDataType() == 2) {
			// String values lose leading and trailing whitespace, so "  ab " is stored as "ab".
			ps.setString(i++, ((CPTMetric) obj).getStringValue().trim());
		} else {
			// Any data type other than 0, 1 or 2 stores an empty string rather than failing.
			ps.setString(i++, "");
		}
	}

	protected String getInsertSQL() {
		return INSERT_DEF;
	}

	protected String getSelectAllSQL() {
		return SELECT_ALL;
	}
}
