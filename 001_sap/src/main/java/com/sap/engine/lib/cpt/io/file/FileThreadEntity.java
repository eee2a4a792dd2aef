/*
 * Maps CPTThread objects to and from BC_CPT_THREAD rows: the ID comes from AutoIDFileEntity and
 * its IDRange, followed by name and description.
 */
package com.sap.engine.lib.cpt.io.file;

import com.sap.engine.lib.cpt.CPTIOException;
import com.sap.engine.lib.cpt.CPTThread;

import java.io.IOException;

public class FileThreadEntity extends AutoIDFileEntity
{
	final static FileColumn[] COLUMNS = new FileColumn[]
	{
		new FileColumn("ID", 0), 
		new FileColumn("NAME", 3, 100),
		new FileColumn("DESCRIPTION", 4)
	};

	public static final String TABLE = "BC_CPT_THREAD";

	public FileThreadEntity(CPTFile file, IDRange range) throws CPTIOException, IOException
	{
		super(file, 1, range, true);
	}

	protected Object fromBuffer(ColumnReader in) throws IOException, CPTIOException 
	{
		// Columns are read in COLUMNS order: ID, NAME, DESCRIPTION.
		int id = in.getInt(1);
			
		String name = in.getString(2).intern();
		String description = in.getString(3).intern();

		CPTThread impl = new CPTThread(id, name, description);
		
		return impl;
	}
	
	protected void toBuffer(Object obj, ColumnWriter out) throws IOException, CPTIOException
	{
		super.toBuffer(obj, out); // set ID
		CPTThread impl = (CPTThread)obj;
		// Mirrors fromBuffer; the superclass has already written the ID to column 1.
		out.setString(2, impl.getName());
		out.setString(3, impl.getDescription());
	}
	
	protected FileColumn[] getColumns()
	{
		return COLUMNS;
	}

}
