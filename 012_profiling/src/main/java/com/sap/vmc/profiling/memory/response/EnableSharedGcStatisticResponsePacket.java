package com.sap.vmc.profiling.memory.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ResponsePacket;

import java.io.PrintStream;

/**
 * Enable shared gc statistic trace response
 */
public final class EnableSharedGcStatisticResponsePacket extends ResponsePacket
{
	/** the serialVersionUID */
	private static final long serialVersionUID = -6470505901743837567L;

	/**
	 * public constructor
	 * 
	 * @param byteConverter the input from where the data is read
	 */
	public EnableSharedGcStatisticResponsePacket(ByteConverter byteConverter)
	{
		super(byteConverter);
	}

	@Override
	public int getType()
	{
		// 1031 identifies this response type; this packet carries no data beyond the base
		// response.
		return 1031;
	}

	@Override
	public void print(PrintStream stream)
	{
		// Only the base success state is shown; an error message is appended on failure.
		stream.print("Enabled Shared GC statistic trace "); //$NON-NLS-1$
		if (!isSuccess())
		{
			stream.print(": ERROR: "); //$NON-NLS-1$
			stream.print(getErrorMessage());
		}
	}

}
