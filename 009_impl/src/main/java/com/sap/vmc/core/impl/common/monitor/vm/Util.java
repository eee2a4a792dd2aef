package com.sap.vmc.core.impl.common.monitor.vm;

import com.sap.vmc.util.Utility;

/**
 * Static utilities for accessing VM information.
 */
public class Util
{
	/**
	 * Static class, can not be instantiated.
	 */
	private Util() {}

	/**
	 * Given a vmIndex and a vmUuid, create the corresponding
	 * unique identifier (std representation).
	 */
	public static String encode (int vmIndex, byte [] vmUuid)
	{
		// The index becomes 8 hex digits, the width passed to itoa, joined by "-" to the UUID's
		// hex.
		String vmIndexPart = Utility.itoa (vmIndex, 16, 8);
		String uuidPart = Utility.getHexRepresentation (vmUuid);
		return vmIndexPart + "-" + uuidPart;
	}

	/**
	 * Given a vmIndex and a vmUniqueId, create the corresponding
	 * unique identifier (std representation).
	 */
	public static String encode (int vmIndex, int vmUniqueId)
	{
		// Both parts use the same 8-digit hex width; for example index 1 with id 255 gives
		// "00000001-000000ff" if itoa pads with zeros.
		String vmIndexPart = Utility.itoa (vmIndex, 16, 8);
		String uuidPart = Utility.itoa (vmUniqueId, 16, 8);
		return vmIndexPart + "-" + uuidPart;
	}
}
