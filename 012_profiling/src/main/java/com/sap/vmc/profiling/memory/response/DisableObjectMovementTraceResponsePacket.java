/*
 * The response to disabling the object movement trace. DisableResponsePacket parses the packet,
 * and this subclass passes only its fixed code along.
 */
package com.sap.vmc.profiling.memory.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.DisableResponsePacket;

/**
 * Disable object movement trace response
 */
public final class DisableObjectMovementTraceResponsePacket extends DisableResponsePacket
{
	/** serialVersionUID */
	private static final long serialVersionUID = -2632471703869423529L;

	/** public constructor */
	public DisableObjectMovementTraceResponsePacket(ByteConverter byteConverter)
	{
		// Code 1303, one above EnableObjectMovementTraceResponsePacket's 1302.
		super(byteConverter, 1303);
	}
}
