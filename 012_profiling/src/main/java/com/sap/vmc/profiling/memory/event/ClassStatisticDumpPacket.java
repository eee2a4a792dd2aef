/*
 * Parses a class statistic reply to a command. The shared statistic body comes first, then the
 * command id, a success byte and, only on failure, an error message. The message is kept as raw
 * UTF-8 bytes and decoded on each getErrorMessage call.
 */
package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;

/**
 * Container for class statistic data which have been requested by a command
 * reply message.
 */
public final class ClassStatisticDumpPacket extends ClassStatisticPacket {
	private static final long serialVersionUID = 8282810683363291450L;

	private final long id;
	private final boolean success;
	private final byte[] errorMessage;

	public ClassStatisticDumpPacket(final ByteConverter byteConverter) {
		super(byteConverter);
		this.id = byteConverter.readInt64();
		// Any nonzero byte counts as success.
		this.success = byteConverter.readInt8() != 0;
		if (!this.success) {
			this.errorMessage = byteConverter.readUTF();
		} else {
			this.errorMessage = null;
		}
	}

	@Override
	public int getType() {
		return 1201;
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
		stream.print("Class statistic dump for command id ");
		stream.print(this.getId());
		// A failed reply prints only the reason; its statistic body is parsed but not printed.
		if (!success) {
			stream.print(" failed. Reason: ");
			stream.print(this.getErrorMessage());
		} else {
			stream.print(" :");
			super.print(stream);
		}
	}
}
