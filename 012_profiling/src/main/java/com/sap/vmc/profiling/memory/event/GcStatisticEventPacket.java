package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;

/**
 * Container for GC statistic data which have been collected during a GC.
 */
public final class GcStatisticEventPacket extends GcStatisticPacket {
	private static final long serialVersionUID = -1209234438208946767L;

	/**
	 * Carries only the shared body read by the superclass, with no reply fields.
	 */
	public GcStatisticEventPacket(final ByteConverter byteConverter) {
		super(byteConverter);
	}

	@Override
	public int getType() {
		return 577;
	}

	@Override
	public void toStringBuilder(StringBuilder sb) {
	}

	@Override
	public Attribute[] getAttributes() {
		return null;
	}
}
