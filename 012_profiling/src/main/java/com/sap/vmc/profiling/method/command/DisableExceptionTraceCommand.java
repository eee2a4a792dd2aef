/*
 * Represents the parameterless command of type 48. writeToStream emits a fixed frame of type,
 * length and id, and readFromStream parses that frame back into a new instance.
 */
package com.sap.vmc.profiling.method.command;

import com.sap.vmc.profiling.Command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class DisableExceptionTraceCommand extends Command {

	@Override
	public int getType() {
		return 48;
	}

	@Override
	public void print(PrintStream out) {
		out.println("Disable exception trace");
	}

	@Override
	public void writeToStream(DataOutputStream dataStream) throws IOException {
		writeUint16(dataStream, getType()); // type
		// The length counts the whole frame: 2 bytes of type, 2 of length and 8 of id make 12.
		writeUint16(dataStream, 12);  // length	
		dataStream.writeLong(getId()); // id
	}
	
	public static DisableExceptionTraceCommand
	readFromStream(DataInputStream dataStream) throws IOException {
		// The type field is not read here, so the stream must already be positioned at the length
		// field; 12 is passed as the expected length.
		readUint16(dataStream, 12); // length
		dataStream.readLong(); // id
		return new DisableExceptionTraceCommand();
	}

}
