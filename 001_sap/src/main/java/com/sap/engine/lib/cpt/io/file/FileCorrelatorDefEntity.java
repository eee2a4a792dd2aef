/*
 * Maps CPTCorrelatorDefinition objects to and from rows of the BC_CPT_CORR_DEF table with TYPE,
 * NAME and DESCRIPTION columns; toBuffer and fromBuffer use the same 1-based column positions as
 * COLUMNS, so they must change together.
 */
package com.sap.engine.lib.cpt.io.file;

import com.sap.engine.lib.cpt.CPTCorrelatorDefinition;
import com.sap.engine.lib.cpt.CPTIOException;

import java.io.IOException;

/**
 * Correlator Definition Entity
 */
public class FileCorrelatorDefEntity extends FileEntity
{
	final static FileColumn[] COLUMNS = new FileColumn[]
	{
		new FileColumn("TYPE", 0),
		new FileColumn("NAME", 3, 100), 
		new FileColumn("DESCRIPTION", 3, 1000) 
	};

	public static final String TABLE = "BC_CPT_CORR_DEF";

	public FileCorrelatorDefEntity(CPTFile file, IDRange range) throws CPTIOException, IOException
	{
		super(file, 1, true);
	}
	
	protected Object fromBuffer(ColumnReader in) throws IOException, CPTIOException 
	{
		int id = in.getInt(1);
		// Interning makes equal names and descriptions read from many rows share one String
		// instance.
		String name = in.getString(2).intern();
		String description = in.getString(3).intern();
		
		CPTCorrelatorDefinition impl = new CPTCorrelatorDefinition(id, name, description);
			
		return impl;
	}
	
	protected void toBuffer(Object obj, ColumnWriter out) throws IOException, CPTIOException
	{
		CPTCorrelatorDefinition impl = (CPTCorrelatorDefinition)obj;
		out.setInt(1, impl.getType());
		out.setString(2, impl.getName());
		out.setString(3, impl.getDescription());
	}
	
	protected FileColumn[] getColumns()
	{
		return COLUMNS;
	}

}
