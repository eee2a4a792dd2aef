/*
 * Base for response packets, whose constructor reads a common header from the byte converter in a
 * fixed order: a 64-bit id, a 64-bit time and one success byte. A UTF error message follows only
 * when that byte is zero.
 */
package com.sap.vmc.profiling;

import com.sap.vmc.profiling.util.UTF8Util;

public abstract class ResponsePacket extends ProfilingPacket {

	private final long id;
	private final long time;
	private final boolean success;
	private final byte[] errorMessage;

	protected ResponsePacket(ByteConverter byteConverter) {
		id = byteConverter.readInt64();
		time = byteConverter.readInt64();
		// Any nonzero byte counts as success.
		success = byteConverter.readInt8() != 0;
		if (!success) {
			errorMessage = byteConverter.readUTF();
		} else {
			// Successful responses carry no error text.
			errorMessage = null;
		}
	}

	public final long getId() {
		return id;
	}

	public final long getTime() {
		return time;
	}

	public final boolean isSuccess() {
		return success;
	}

	public final String getErrorMessage() {
		return UTF8Util.asString(errorMessage);
	}

	public void toStringBuilder(StringBuilder sb) {
	}

	public Attribute[] getAttributes() {
		return null;
	}

}
