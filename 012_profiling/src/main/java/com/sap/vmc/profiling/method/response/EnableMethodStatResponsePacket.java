package com.sap.vmc.profiling.method.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ResponsePacket;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;

/**
 * This packate is a Response which is send to the frontend whenever
 * EnableMethodStatPacket has been processed.
 */
public class EnableMethodStatResponsePacket extends ResponsePacket {
	public EnableMethodStatResponsePacket(ByteConverter bc) {
		super(bc);
		// The filter follows the common response header on the wire; an empty array means no
		// filter.
		this.filter = bc.readUTF();
	}

	public int getType() {
		return 0x3f7;
	}

	/**
	 * @return Returns the filter.
	 */
	public String getFilter() {
		return UTF8Util.asString(filter);
	}

	public void print(PrintStream o) {
		o.print("Enabled method statistic ");
		// A filter is printed only when it is non-empty.
		if (filter.length > 0) {
			o.print(" filter '");
			o.print(getFilter());
			o.print('\'');
		}
		if (!isSuccess()) {
			o.print(": ERROR: ");
			o.print(getErrorMessage());
		}
	}

	/**
	 * The filter string if any
	 */
	private final byte[] filter;

	private static final long serialVersionUID = 8900486944173886987L;
}
