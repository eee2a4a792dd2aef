package com.sap.vmc.profiling.memory.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ResponsePacket;

import java.io.PrintStream;

/**
 * Enable shared closure trace response
 */
public final class EnableSharedClosureTraceResponsePacket extends ResponsePacket
{
	/** mark serialVersionUID */
	private static final long serialVersionUID = 1101761010438767502L;

	/**
	 * public constructor
	 * 
	 * @param byteConverter the input from where the data is read
	 */
	public EnableSharedClosureTraceResponsePacket(ByteConverter byteConverter)
	{
		super(byteConverter);
	}

	@Override
	public int getType()
	{
		// 1035 identifies this response type; this packet carries no data beyond the base
		// response.
		return 1035;
	}

	@Override
	public void print(PrintStream stream)
	{
		// Only the base success state is shown; an error message is appended on failure.
		stream.print("Enabled Shared Closure trace "); //$NON-NLS-1$
		if (!isSuccess())
		{
			stream.print(": ERROR: "); //$NON-NLS-1$
			stream.print(getErrorMessage());
		}
	}

}
