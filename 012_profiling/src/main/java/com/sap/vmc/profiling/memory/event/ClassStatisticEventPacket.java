package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;

/**
 * Container for class statistic data which have been collected during a GC. 
 */
public final class ClassStatisticEventPacket extends ClassStatisticPacket {

	private static final long serialVersionUID = 6969888101907961913L;

	/**
	 * Carries only the shared body read by the superclass, with no trailing reply fields.
	 */
	public ClassStatisticEventPacket(final ByteConverter byteConverter) {
		super(byteConverter);
	}

	/**
	 * Same type value as the base class, kept explicitly for event packets.
	 */
	@Override
	public int getType() {
		return 570;

	}
	
	@Override
	public void toStringBuilder(StringBuilder sb) {
	}

	@Override
	public Attribute[] getAttributes() {
		return null;
	}

}
