package com.sap.vmc.profiling.memory.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ResponsePacket;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;

/**
 * Enable reference trace response
 */
public final class EnableRefTraceResponsePacket extends ResponsePacket
{
	/** serialVersionUID */
	private static final long serialVersionUID = -8151376932450125355L;

	/** See {@link #isDumpingSharedClosureRoots()} */
	private final boolean dumpSharedClosureRoots;

	/** See {@link #getFilter()} */
	private final byte[] filter;

	/**
	 * Public constructor
	 * 
	 * @param byteConverter the input from where the data is read
	 */
	public EnableRefTraceResponsePacket(ByteConverter byteConverter)
	{
		super(byteConverter);
		// Fields are read in wire order: flag byte, then filter. Any nonzero byte means roots are
		// dumped.
		dumpSharedClosureRoots = byteConverter.readInt8() != 0;
		filter = byteConverter.readUTF();
	}

	@Override
	public int getType()
	{
		return 1011;
	}

	/** @return the dumpSharedClosureRoots */
	public boolean isDumpingSharedClosureRoots()
	{
		return dumpSharedClosureRoots;
	}

	/** @return the filter */
	public String getFilter()
	{
		return UTF8Util.asString(filter);
	}

	@Override
	public void print(PrintStream stream)
	{
		stream.print("Enabled reference trace "); //$NON-NLS-1$
		if (dumpSharedClosureRoots)
		{
			stream.print(" dumping all shared closure roots"); //$NON-NLS-1$
		}

		// An empty filter is left out of the printed output.
		if (filter.length > 0)
		{
			stream.print(" filter '"); //$NON-NLS-1$
			stream.print(getFilter());
			stream.print("'"); //$NON-NLS-1$
		}

		if (!isSuccess())
		{
			stream.print(": ERROR: "); //$NON-NLS-1$
			stream.print(getErrorMessage());
		}
	}
}
