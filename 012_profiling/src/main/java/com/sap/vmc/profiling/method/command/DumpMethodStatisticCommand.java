/*
 * Represents the parameterless command of type 39. writeToStream emits the common frame of type,
 * length and id, and readFromStream parses that frame once its type field has been consumed.
 */
package com.sap.vmc.profiling.method.command;

import com.sap.vmc.profiling.Command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class DumpMethodStatisticCommand extends Command {

	@Override
	public int getType() {
		return 39;
	}

	@Override
	public void print(PrintStream out) {
		out.println("Dump method statistic");
	}

	@Override
	public void writeToStream(DataOutputStream dataStream) throws IOException {
		writeUint16(dataStream, getType()); // type
		// 12 is the frame size in bytes: type (2), length (2) and id (8), with no payload after
		// them.
		writeUint16(dataStream, 12); // length	
		dataStream.writeLong(getId()); // id
	}
	
	public static DumpMethodStatisticCommand
	readFromStream(DataInputStream dataStream) throws IOException {
		readUint16(dataStream, 12); // length
		// The id is read only to move past it and is not passed to the new command.
		dataStream.readLong(); // id
		return new DumpMethodStatisticCommand();
	}

}
