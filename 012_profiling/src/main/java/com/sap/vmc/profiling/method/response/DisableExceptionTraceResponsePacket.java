package com.sap.vmc.profiling.method.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.DisableResponsePacket;

/**
 * This packate is a Response which is send to the frontend whenever
 * DisableExceptionTracePacket has been processed.
 */
public class DisableExceptionTraceResponsePacket extends DisableResponsePacket {
	public DisableExceptionTraceResponsePacket(ByteConverter bc) {
		// The type code is handed to the shared disable-response parser, which reads the packet
		// body.
		super(bc,0x40a);
	}

	private static final long serialVersionUID = 3888873289136935985L;
}
