package com.sap.vmc.profiling.memory.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ResponsePacket;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;

/**
 * Enable object movement trace response
 */
public final class EnableObjectMovementTraceResponsePacket extends ResponsePacket
{
	/** mark serialVersionUID */
	private static final long serialVersionUID = 6208998231778979205L;

	/** See {@link #getMaxStackSize() } */
	private final int maxStackSize;

	/** See {@link #getFilter() } */
	private final byte[] filter;

	/**
	 * public constructor
	 * 
	 * @param byteConverter the input from where the data is read
	 */
	public EnableObjectMovementTraceResponsePacket(ByteConverter byteConverter)
	{
		super(byteConverter);
		// Fields are read in wire order: stack size, then filter.
		maxStackSize = byteConverter.readInt32();
		filter = byteConverter.readUTF();
	}

	@Override
	public int getType()
	{
		return 1302;
	}

	/** @return the stack size */
	public int getMaxStackSize()
	{
		return maxStackSize;
	}

	/** @return the filter */
	public String getFilter()
	{
		return UTF8Util.asString(filter);
	}

	@Override
	public void print(PrintStream stream)
	{
		stream.print("Enabled object movement trace "); //$NON-NLS-1$
		// An empty filter is left out of the output; maxStackSize is never printed.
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
