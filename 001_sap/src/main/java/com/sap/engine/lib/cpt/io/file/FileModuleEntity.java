/*
 * Maps CPTModule objects to and from BC_CPT_MODULE rows of ID, name and description. Each module
 * read back is also kept in a static table keyed by ID, which getModule consults.
 */
package com.sap.engine.lib.cpt.io.file;

import com.sap.engine.lib.cpt.CPTIOException;
import com.sap.engine.lib.cpt.CPTModule;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Module Entity
 */

public class FileModuleEntity extends AutoIDFileEntity
{
	static final FileColumn[] COLUMNS = new FileColumn[]
	{
		new FileColumn("ID", 0), 
		new FileColumn("NAME", 3, 256), 
		new FileColumn("DESCRIPTION", 4)
	};
		
	public static final String TABLE = "BC_CPT_MODULE";
	
	/**
	 * Static, so it is shared by all instances; it is filled only when rows are read through
	 * fromBuffer.
	 */
	private static final Hashtable module_ids = new Hashtable();

	public FileModuleEntity(CPTFile file, IDRange range) throws CPTIOException, IOException
	{
		super(file, 1, range, true);
	}
	
	/**
	 * Returns null for an ID whose row has not been read yet.
	 */
	public CPTModule getModule(int id)
	{
		return (CPTModule)module_ids.get(new Integer(id));
	}
	
	protected Object fromBuffer(ColumnReader in) throws IOException, CPTIOException 
	{
		int id = in.getInt(1);
		String name = in.getString(2).intern();
		String description = in.getString(3).intern();
			
		CPTModule impl = new CPTModule(id, name, description);
		module_ids.put(new Integer(impl.getID()), impl);

		return impl;
	}
	
	protected void toBuffer(Object obj, ColumnWriter out) throws IOException, CPTIOException 
	{
		super.toBuffer(obj, out); // set ID
		CPTModule impl = (CPTModule)obj;
		// The module's trace name is what goes into the NAME column and is read back as the name.
		out.setString(2, impl.getTraceName());
		out.setString(3, impl.getDescription());
	}
	
	protected FileColumn[] getColumns()
	{
		return COLUMNS;
	}
}
