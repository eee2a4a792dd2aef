package com.sap.vmc.profiling.method.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.DisableResponsePacket;

/**
 * This packate is a Response which is send to the frontend whenever
 * DisableMethodTracePacket has been processed.
 */
public class DisableMethodTraceResponsePacket extends DisableResponsePacket {
	public DisableMethodTraceResponsePacket(ByteConverter bc) {
		// Passes this response's type code to the shared disable-response parser.
		super(bc,0x3f6);
	}

	private static final long serialVersionUID = -8473574511705751435L;
}
