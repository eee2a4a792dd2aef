package com.sap.engine.lib.cpt.io.file;

import com.sap.engine.lib.cpt.CPTIOException;
import com.sap.engine.lib.cpt.CPTMetric;

import java.io.IOException;

/**
 * Write-only Metric Entity: one row per metric of a record, the value in the
 * column of its data type.
 */
public class FileMetricEntity extends AutoIDFileEntity
{
	final static FileColumn[] COLUMNS = new FileColumn[]
	{
		new FileColumn("ID", 0),
		new FileColumn("ID_METRIC_DEF", 0),
		new FileColumn("ID_RECORD", 0),
		new FileColumn("LONG_VALUE", 1),
		new FileColumn("DOUBLE_VALUE", 2),
		new FileColumn("STRING_VALUE", 4)
	};

	public static final String TABLE = "BC_CPT_METRIC";

	public FileMetricEntity(CPTFile file, IDRange range) throws CPTIOException, IOException
	{
		super(file, 1, range, false);
	}

	protected Object fromBuffer(ColumnReader in) throws IOException, CPTIOException
	{
		// Write-only: selectAll gives no objects.
		return null;
	}

	protected void toBuffer(Object obj, ColumnWriter out) throws IOException, CPTIOException
	{
		// The superclass sets the ID in column 1, so the columns here start at 2.
		super.toBuffer(obj, out); // set ID
		CPTMetric impl = (CPTMetric)obj;
		out.setInt(2, impl.getDefinition().getID());
		out.setInt(3, impl.getRecord().getID());
		// All three value columns are written whatever the type; the string is cut to 256 chars
		// and null stored as "".
		out.setLong(4, impl.getLongValue());
		out.setDouble(5, impl.getDoubleValue());
		out.setString(6, impl.getStringValue());
	}

	protected FileColumn[] getColumns()
	{
		return COLUMNS;
	}
}
