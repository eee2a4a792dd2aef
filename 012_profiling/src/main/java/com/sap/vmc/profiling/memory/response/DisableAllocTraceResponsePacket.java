/*
 * The response to disabling allocation trace. All reading and printing is inherited from
 * DisableResponsePacket; this class only supplies its fixed code.
 */
package com.sap.vmc.profiling.memory.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.DisableResponsePacket;

/**
 * Disable allocation trace response
 */
public final class DisableAllocTraceResponsePacket extends DisableResponsePacket
{
	/** the serialVersionUID */
	private static final long serialVersionUID = -6240397452477801589L;

	/** public constructor */
	public DisableAllocTraceResponsePacket(ByteConverter byteConverter)
	{
		// Passes code 1008, one above the 1007 that EnableAllocTraceResponsePacket reports.
		super(byteConverter, 1008);
	}
}
