/*
 * The response to disabling the object death trace. DisableResponsePacket reads the data from the
 * converter, and this subclass contributes only its fixed code.
 */
package com.sap.vmc.profiling.memory.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.DisableResponsePacket;

/**
 * Disable object death trace response
 */
public final class DisableObjectDeathTraceResponsePacket extends DisableResponsePacket
{
	/** serialVersionUID */
	private static final long serialVersionUID = -1878230491995847740L;

	/** public constructor */
	public DisableObjectDeathTraceResponsePacket(ByteConverter byteConverter)
	{
		// Code 1010, one above EnableObjectDeathTraceResponsePacket's 1009.
		super(byteConverter, 1010);
	}

}
