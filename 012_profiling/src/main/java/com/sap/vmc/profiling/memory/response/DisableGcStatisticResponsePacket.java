/*
 * The response to disabling the garbage collector statistic trace. All behaviour lives in
 * DisableResponsePacket, which receives the byte converter and this class's code.
 */
package com.sap.vmc.profiling.memory.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.DisableResponsePacket;

/**
 * Disable garbage collector statistic trace response
 */
public final class DisableGcStatisticResponsePacket extends DisableResponsePacket
{
	/** serialVersionUID */
	private static final long serialVersionUID = 8158114915083721045L;

	/** public constructor */
	public DisableGcStatisticResponsePacket(ByteConverter byteConverter)
	{
		// Code 1024, one above EnableGcStatisticResponsePacket's 1023.
		super(byteConverter, 1024);
	}
}
