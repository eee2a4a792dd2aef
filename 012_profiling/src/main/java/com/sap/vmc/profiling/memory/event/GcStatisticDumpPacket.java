/*
 * Parses a GC statistic reply to a command. GcStatisticPacket reads the statistic body first. This
 * constructor then reads the command id, a success byte and, only when that byte is zero, an error
 * message kept as raw UTF-8 bytes. getErrorMessage decodes those bytes on each call.
 */
package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;

/**
 * Container for GC statistic data which have been requested by a command reply message.
 *
 */
public final class GcStatisticDumpPacket extends GcStatisticPacket {
	private static final long serialVersionUID = -8472883200648105529L;

	private final long id;
	private final boolean success;
	private final byte[] errorMessage;

	public GcStatisticDumpPacket(final ByteConverter byteConverter) {
		super(byteConverter);
		this.id = byteConverter.readInt64();
		// Any nonzero byte counts as success; a zero byte means an error message follows.
		this.success = byteConverter.readInt8() != 0;
		if (!this.success) {
			this.errorMessage = byteConverter.readUTF();
		} else {
			this.errorMessage = null;
		}
	}

	@Override
	public int getType() {
		return 1202;
	}
	
	@Override
	public void toStringBuilder(StringBuilder sb) {
	}

	@Override
	public Attribute[] getAttributes() {
		return null;
	}
	
	public final long getId() {
		return this.id;
	}

	public final boolean isSuccess() {
		return this.success;
	}

	public final String getErrorMessage() {
		return UTF8Util.asString(this.errorMessage);
	}

	@Override
	public void print(PrintStream stream) {
		// Both branches print the same prefix, but only a successful reply prints the statistic
		// body.
		if (!success) {
			stream.print("GC statistic dump for command id ");
			stream.print(this.getId());
			stream.print(" failed. Reason: ");
			stream.print(this.getErrorMessage());
		} else {
			stream.print("GC statistic dump for command id ");
			stream.print(this.getId());
			super.print(stream);
		}
	}
}
