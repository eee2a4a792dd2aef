/*
 * The response to disabling the shared closure trace. DisableResponsePacket does all the parsing,
 * given the converter and this class's fixed code.
 */
package com.sap.vmc.profiling.memory.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.DisableResponsePacket;

/**
 * Disable shared closure trace response
 */
public final class DisableSharedClosureTraceResponsePacket extends DisableResponsePacket
{
	/** the serialVersionUID */
	private static final long serialVersionUID = -7504925241997438092L;

	/** public constructor */
	public DisableSharedClosureTraceResponsePacket(ByteConverter byteConverter)
	{
		// Code 1036, one above EnableSharedClosureTraceResponsePacket's 1035.
		super(byteConverter, 1036);
	}
}
