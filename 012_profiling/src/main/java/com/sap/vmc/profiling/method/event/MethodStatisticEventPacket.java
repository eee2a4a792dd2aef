/*
 * Concrete method statistic packet of type 576. All parsing and printing come from
 * MethodStatisticPacket, while toStringBuilder appends nothing and getAttributes returns null.
 */
package com.sap.vmc.profiling.method.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;

public final class MethodStatisticEventPacket extends MethodStatisticPacket {

	
	private static final long serialVersionUID = -5281677708463303729L;

	public MethodStatisticEventPacket(ByteConverter byteConverter) {
		super(byteConverter);
	}

	@Override
	public int getType() {
		return 576;
	}

	@Override
	public void toStringBuilder(StringBuilder sb) {
		
	}

	@Override
	public Attribute[] getAttributes() {
		return null;
	}

}
