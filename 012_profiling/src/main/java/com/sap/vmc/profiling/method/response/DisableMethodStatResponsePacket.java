package com.sap.vmc.profiling.method.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.DisableResponsePacket;

/**
 * This packate is a Response which is send to the frontend whenever
 * DisableMethodStatPacket has been processed.
 */
public class DisableMethodStatResponsePacket extends DisableResponsePacket {
	public DisableMethodStatResponsePacket(ByteConverter bc) {
		// Passes this response's type code to the shared disable-response parser.
		super(bc,0x3f8);
	}

	private static final long serialVersionUID = 3340122709954586627L;
}
