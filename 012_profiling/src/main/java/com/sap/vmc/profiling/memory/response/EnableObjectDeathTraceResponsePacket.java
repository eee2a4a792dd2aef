package com.sap.vmc.profiling.memory.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ResponsePacket;

import java.io.PrintStream;

/**
 * Enable object death trace response
 */
public final class EnableObjectDeathTraceResponsePacket extends ResponsePacket
{
	/** mark serialVersionUID */
	private static final long serialVersionUID = 8785787664138124082L;

	/**
	 * public constructor
	 * 
	 * @param byteConverter the input from where the data is read
	 */
	public EnableObjectDeathTraceResponsePacket(ByteConverter byteConverter)
	{
		super(byteConverter);
	}

	@Override
	public int getType()
	{
		// 1009 identifies this response type; this packet carries no data beyond the base
		// response.
		return 1009;
	}

	@Override
	public void print(PrintStream stream)
	{
		// Only the base success state is shown; an error message is appended on failure.
		stream.print("Enabled object death trace "); //$NON-NLS-1$
		if (!isSuccess())
		{
			stream.print(": ERROR: "); //$NON-NLS-1$
			stream.print(getErrorMessage());
		}
	}
}
