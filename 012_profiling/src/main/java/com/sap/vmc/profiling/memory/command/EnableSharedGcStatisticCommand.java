/*
 * Encodes the command that enables shared GC statistics as a fixed 12-byte message of type, size
 * and id.
 */
package com.sap.vmc.profiling.memory.command;

import com.sap.vmc.profiling.Command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class EnableSharedGcStatisticCommand extends Command {

	@Override
	public int getType() {
		return 44;
	}

	@Override
	public void print(PrintStream stream) {
		stream.println("Enable Shared GC statistic");
	}

	@Override
	public void writeToStream(DataOutputStream stream) throws IOException {
		writeUint16(stream, this.getType());
		writeUint16(stream, 12);
		stream.writeLong(this.getId());
	}

	public static EnableSharedGcStatisticCommand readFromStream(final DataInputStream stream) throws IOException {
		// The id is read only to move the stream forward; it is not passed to the new command.
		readUint16(stream, 12);
		stream.readLong();
		return new EnableSharedGcStatisticCommand();
	}

}
