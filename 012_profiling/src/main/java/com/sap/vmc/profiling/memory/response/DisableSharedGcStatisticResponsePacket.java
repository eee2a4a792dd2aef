package com.sap.vmc.profiling.memory.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.DisableResponsePacket;

/**
 * Disable shared gc statistic trace response
 */
public final class DisableSharedGcStatisticResponsePacket extends DisableResponsePacket
{
	/** the serialVersionUID */
	private static final long serialVersionUID = -5606192337350100722L;

	/** public constructor */
	public DisableSharedGcStatisticResponsePacket(ByteConverter byteConverter)
	{
		// 1032 is the response type code, one above the enable shared GC statistic response
		// (1031).
		super(byteConverter, 1032);
	}
}
