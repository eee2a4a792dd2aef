/*
 * Writes CPTCorrelator objects as rows of BC_CPT_CORRELATOR with an ID taken from the IDRange
 * through AutoIDFileEntity, plus type, flags and a byte value.
 */
package com.sap.engine.lib.cpt.io.file;

import com.sap.engine.lib.cpt.CPTCorrelator;
import com.sap.engine.lib.cpt.CPTIOException;

import java.io.IOException;

/**
 * Write-only Correlator Entity
 */
public class FileCorrelatorEntity extends AutoIDFileEntity
{
	public final static FileColumn[] COLUMNS = new FileColumn[]
	{
		new FileColumn("ID", 0), 
		new FileColumn("TYPE", 0),
		new FileColumn("FLAGS", 0),
		new FileColumn("VALUE", 5, 512)
	};
	public static final String TABLE = "BC_CPT_CORRELATOR";

	public FileCorrelatorEntity(CPTFile file, IDRange range) throws IOException, CPTIOException
	{
		super(file, 1, range, true);
	}
	
	protected Object fromBuffer(ColumnReader in) throws IOException, CPTIOException 
	{
		// Rows are never turned back into correlators; reading always yields null.
		return null;
	}
	
	protected void toBuffer(Object obj, ColumnWriter out) throws IOException, CPTIOException
	{
		// The superclass fills column 1 with the ID, so this method starts at column 2.
		super.toBuffer(obj, out); // set ID
		CPTCorrelator impl = (CPTCorrelator)obj;
		// A missing type is reported on System.out with the correlator's text and rethrown, so the
		// write fails before any type, flags or value column is set.
		if (impl.getType() == null)
		{
			NullPointerException e =  new NullPointerException("type object missing in CPTCorrelator " + impl.toString());
				e.printStackTrace(System.out);
			throw e;
		}
		out.setInt(2, impl.getType().getType());
		out.setInt(3, impl.getFlags());
		out.setBytes(4, impl.getValue());
	}
	
	protected FileColumn[] getColumns()
	{
		return COLUMNS;
	}

}
