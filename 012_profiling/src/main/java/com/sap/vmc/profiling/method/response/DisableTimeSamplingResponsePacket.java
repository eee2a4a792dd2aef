package com.sap.vmc.profiling.method.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.DisableResponsePacket;

/**
 * This packate is a Response which is send to the frontend whenever
 * DisableTimeSamplingPacket has been processed.
 */
public class DisableTimeSamplingResponsePacket extends DisableResponsePacket {
	public DisableTimeSamplingResponsePacket(ByteConverter bc) {
		// Passes this response's type code to the shared disable-response parser.
		super(bc,0x3fa);
	}

	private static final long serialVersionUID = 3277610021625307884L;
}
