/*
 * Writes CPTRecord objects as BC_CPT_RECORD rows: an ID from the IDRange, the IDs of the record's
 * action, provider and thread, start and end timestamps, and the parent record's ID.
 */
package com.sap.engine.lib.cpt.io.file;

import com.sap.engine.lib.cpt.CPTIOException;
import com.sap.engine.lib.cpt.CPTRecord;

import java.io.IOException;

/** 
 * Write-only Record Entity
 */
public class FileRecordEntity extends AutoIDFileEntity
{

	public final static FileColumn[] COLUMNS = new FileColumn[]
	{
		new FileColumn("ID", 0), 
		new FileColumn("ID_ACTION", 0),
		new FileColumn("ID_PROVIDER", 0),
		new FileColumn("ID_THREAD", 0),
		new FileColumn("START_TS", 1),
		new FileColumn("END_TS", 1),
		new FileColumn("PARENT_ID", 0)
	};
	public static final String TABLE = "BC_CPT_RECORD";

	public FileRecordEntity(CPTFile file, IDRange range) throws CPTIOException, IOException
	{
		// Unlike the other entities here, this one passes false as the last constructor flag.
		super(file, 1, range, false);
	}

	protected Object fromBuffer(ColumnReader in) throws IOException, CPTIOException 
	{
		int id = in.getInt(1);
		String name = in.getString(2).intern();
		String description = in.getString(3).intern();
		// Records are never rebuilt from a row; the result is always null.
		return null;				
	}
	
	protected void toBuffer(Object obj, ColumnWriter out)
		throws IOException, CPTIOException
	{
		super.toBuffer(obj, out); // set ID
		CPTRecord impl = (CPTRecord)obj;
		out.setInt(2, impl.getAction().getID());
		out.setInt(3, impl.getProvider().getID());
		out.setInt(4, impl.getThread().getID());
		// Timestamps are stored as longs in START_TS and END_TS.
		out.setLong(5, impl.getStartTimestamp());
		out.setLong(6, impl.getEndTimestamp());

		CPTRecord parent = impl.getParent();
		// A record without a parent is stored with -1; otherwise the parent's ID, e.g. a parent
		// with ID 42 gives 42.
		int parentId = parent==null? -1 : parent.getID();
		out.setInt(7, parentId);
	}
	
	protected FileColumn[] getColumns()
	{
		return COLUMNS;
	}
}
