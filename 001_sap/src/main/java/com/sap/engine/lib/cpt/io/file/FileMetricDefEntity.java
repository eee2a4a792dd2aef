/*
 * Maps CPTMetricDefinition objects to and from BC_CPT_METRIC_DEF rows, with the ID written by
 * AutoIDFileEntity from the given IDRange. The collection flag, data type and semantics are stored
 * as ints and the name and description as strings, at the column positions listed in COLUMNS.
 */
package com.sap.engine.lib.cpt.io.file;

import com.sap.engine.lib.cpt.CPTIOException;
import com.sap.engine.lib.cpt.CPTMetricDefinition;

import java.io.IOException;

/**
 * Metric Definition Entity
 */
public class FileMetricDefEntity extends AutoIDFileEntity
{
	final static FileColumn[] COLUMNS = new FileColumn[]
	{
		new FileColumn("ID", 0), 
		new FileColumn("IS_COLLECTION", 0), 
		new FileColumn("DATA_TYPE", 0), 
		new FileColumn("SEMANTICS", 0), 
		new FileColumn("NAME", 3, 100), 
		new FileColumn("DESCRIPTION", 4) 
	};

	public static final String TABLE = "BC_CPT_METRIC_DEF";

	public FileMetricDefEntity(CPTFile file, IDRange range) throws CPTIOException, IOException
	{
		super(file, 1, range, true);
	}

	
	protected Object fromBuffer(ColumnReader in) throws IOException, CPTIOException 
	{
		{
			int id = in.getInt(1);
			// The flag is stored as an int, so any nonzero value reads back as true.
			boolean isColelction = in.getInt(2) != 0;
			int dataType = in.getInt(3);
			int semantics = in.getInt(4);
			String name = in.getString(5).intern();
			String description = in.getString(6).intern();
			
			CPTMetricDefinition impl = new CPTMetricDefinition(id, isColelction, dataType, semantics, name, description);
			
			return impl;
		}
	}
  	
	protected void toBuffer(Object obj, ColumnWriter out) throws IOException, CPTIOException 
	{
		// Column 1 is filled by the superclass; columns 2 to 6 must keep the order that fromBuffer
		// reads.
		super.toBuffer(obj, out); // set ID
		CPTMetricDefinition impl = (CPTMetricDefinition)obj;
		// Written as 1 or 0, the inverse of the nonzero test in fromBuffer.
		out.setInt(2, impl.isCollection() ? 1 : 0);
		out.setInt(3, impl.getDataType());
		out.setInt(4, impl.getSemantics());
		out.setString(5, impl.getName());
		out.setString(6, impl.getDescription());
	}
	
	protected FileColumn[] getColumns()
	{
		return COLUMNS;
	}
  
}
