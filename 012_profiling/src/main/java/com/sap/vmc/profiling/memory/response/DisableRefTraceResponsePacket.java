/*
 * The response to disabling the reference trace. DisableResponsePacket receives the converter and
 * this class's code, and it does all the reading.
 */
package com.sap.vmc.profiling.memory.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.DisableResponsePacket;

/**
 * Disable reference trace response
 */
public final class DisableRefTraceResponsePacket extends DisableResponsePacket
{
	/** serialVersionUID */
	private static final long serialVersionUID = 2648071817428545098L;

	/** public constructor */
	public DisableRefTraceResponsePacket(ByteConverter byteConverter)
	{
		// Code 1012, one above EnableRefTraceResponsePacket's 1011.
		super(byteConverter, 1012);
	}
}
