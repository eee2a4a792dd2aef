/*
 * Represents the command of type 9, which carries a maximum stack frame count. It is written as a
 * fixed 16-byte frame and read back from the bytes after the type. The constructor enforces that
 * the count is positive, for both locally built and parsed commands.
 */
package com.sap.vmc.profiling.method.command;

import com.sap.vmc.profiling.Command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class EnableTimeSamplingCommand extends Command {

	/**
	 * 16 is type (2), length (2), id (8) and the 4-byte stack frame count.
	 */
	private static final int COMMAND_SIZE = 16;
	public final int maxStackFrames;
	
	public EnableTimeSamplingCommand(int maxStackFrames) {
		// Zero and negative counts are rejected with an IllegalArgumentException.
		if (maxStackFrames <= 0)
			throw new IllegalArgumentException(
					"The parameter \"maxStackFrames\" must be greater than 0.");
		this.maxStackFrames = maxStackFrames;
	}
	
	@Override
	public int getType() {
		return 9;
	}

	@Override
	public void print(PrintStream out) {
		out.println("Enable time sampling (max stack frames "+ maxStackFrames +")");
	}
	
	@Override
	public void writeToStream(DataOutputStream dataStream) throws IOException {
		writeUint16(dataStream, getType()); // type
		writeUint16(dataStream, COMMAND_SIZE); // length
		dataStream.writeLong(getId()); // id
		dataStream.writeInt(maxStackFrames); // max stack frames		
	}
	
	public static EnableTimeSamplingCommand
	readFromStream(DataInputStream dataStream) throws IOException {
		readUint16(dataStream, COMMAND_SIZE); // length
		dataStream.readLong(); // id
		int stackframes = dataStream.readInt(); // max stack frames
		// The parsed value goes through the checking constructor, so a non-positive count in the
		// stream raises IllegalArgumentException rather than producing a command.
		return new EnableTimeSamplingCommand(stackframes);
	}
}
