/*
 * The response to disabling the class statistic trace. DisableResponsePacket parses the packet
 * from the converter, and this class only supplies the code.
 */
package com.sap.vmc.profiling.memory.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.DisableResponsePacket;

/**
 * Disable class statistic trace response
 */
public final class DisableClassStatResponsePacket extends DisableResponsePacket
{
	/** serialVersionUID */
	private static final long serialVersionUID = -234451189522402252L;

	/** public constructor */
	public DisableClassStatResponsePacket(ByteConverter byteConverter)
	{
		// Code 1006, one above EnableClassStatResponsePacket's 1005.
		super(byteConverter, 1006);
	}
}
