package com.sap.engine.lib.cpt.io.file;

import com.sap.engine.lib.cpt.CPTCorrelator;
import com.sap.engine.lib.cpt.CPTIOException;
import com.sap.engine.lib.cpt.CPTRecord;

import java.io.IOException;

/**
 * Write-only Record-Correlator Entity: which correlators a record carries.
 */
public class FileRecordCorrelatorEntity extends FileEntity
{
	final static FileColumn[] COLUMNS = new FileColumn[]
	{
		new FileColumn("ID_RECORD", 0),
		new FileColumn("ID_CORRELATOR", 0)
	};

	public static final String TABLE = "BC_CPT_RECORD_CORR";

	public FileRecordCorrelatorEntity(CPTFile file) throws CPTIOException, IOException
	{
		// Flush count 1 without autoFlush, so rows wait until flush() is called.
		super(file, 1, false);
	}

	public void insert(CPTRecord record, CPTCorrelator correlator) throws IOException, CPTIOException
	{
		// The row is the pair {record ID, correlator ID}; toBuffer expects exactly this int[].
		insert(new int[] { record.getID(), correlator.getID() });
	}

	protected Object fromBuffer(ColumnReader in) throws IOException, CPTIOException
	{
		// Write-only: selectAll gives no objects.
		return null;
	}

	protected void toBuffer(Object obj, ColumnWriter out) throws IOException, CPTIOException
	{
		int[] ids = (int[])obj;
		out.setInt(1, ids[0]);
		out.setInt(2, ids[1]);
	}

	protected FileColumn[] getColumns()
	{
		return COLUMNS;
	}
}
