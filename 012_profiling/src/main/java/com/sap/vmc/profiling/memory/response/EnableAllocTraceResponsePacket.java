package com.sap.vmc.profiling.memory.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ResponsePacket;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;

/**
 * Enable allocation trace response
 */
public final class EnableAllocTraceResponsePacket extends ResponsePacket
{
	/** the serialVersionUID */
	private static final long serialVersionUID = -9109326421444676540L;

	/** See {@link #getMaxStackSize() } */
	private final int maxStackSize;

	/** See {@link #isSilent() } */
	private final boolean silent;

	/** See {@link #getFilter() } */
	private final byte[] filter;

	/**
	 * public constructor
	 * 
	 * @param byteConverter the input from where the data is read
	 */
	public EnableAllocTraceResponsePacket(ByteConverter byteConverter)
	{
		super(byteConverter);
		// Fields are read in wire order: stack size, silent flag, then filter; reordering breaks
		// decoding.
		maxStackSize = byteConverter.readInt32();
		// Any nonzero byte means silent.
		silent = byteConverter.readInt8() != 0;
		filter = byteConverter.readUTF();
	}

	@Override
	public int getType()
	{
		return 1007;
	}

	/**
	 * @return the maximum stack size for allocation trace records
	 */
	public int getMaxStackSize()
	{
		return maxStackSize;
	}

	/**
	 * @return true if tracing is silent.
	 */
	public boolean isSilent()
	{
		return silent;
	}

	/** @return the filter */
	public String getFilter()
	{
		return UTF8Util.asString(filter);
	}

	@Override
	public void print(PrintStream stream)
	{
		stream.print("Enabled allocation trace "); //$NON-NLS-1$
		if (silent)
		{
			stream.print(" silent"); //$NON-NLS-1$
		}
		// An empty filter is left out of the output; the raw bytes are checked, so no string is
		// built.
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
