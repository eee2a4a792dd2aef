/*
 * Represents the command of type 47, which carries a stack frame count and an optional class
 * filter. The frame holds type, length, id and stack frames, followed by the filter text only when
 * a filter is set. The reader relies on the length field alone to decide whether that filter
 * section follows.
 */
package com.sap.vmc.profiling.method.command;

import com.sap.vmc.profiling.ClassFilter;
import com.sap.vmc.profiling.Command;
import com.sap.vmc.profiling.exception.ClassFilterParseException;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class EnableExceptionTraceCommand extends Command {

	public final int stackFrames;
	public final ClassFilter filter;

	public EnableExceptionTraceCommand(int stackFrames, ClassFilter filter) {
		this.stackFrames = stackFrames;
		this.filter = filter;
	}

	@Override
	public int getType() {
		return 47;
	}

	@Override
	public void print(PrintStream out) {
		// Two lines are printed: one with the filter only, then one with the stack frame count and
		// the filter.
		out.println("Enable exception trace (filter '"+ filter +"')");

		out.print("Enable exception trace (stack frames = ");
		out.print(stackFrames);
		out.print(", filter = '");
		out.print(filter);
		out.println("')");
	}

	@Override
	public void writeToStream(DataOutputStream dataStream) throws IOException {
		// A null filter produces no bytes, which leaves the filter section out of the frame
		// entirely.
		byte bytes[] = (filter != null) ? UTF8Util.asByteArray(filter.toString()) : null;
		// The base size 16 is type (2), length (2), id (8) and stack frames (4). A filter adds a
		// 2-byte length plus its UTF-8 bytes; for example, a 3-byte filter gives 16 + 2 + 3 = 21.
		int length = 16;
		length += ((bytes != null) ? 2+bytes.length : 0);
        
        writeUint16(dataStream, getType()); // type
        writeUint16(dataStream, length); // length	
		dataStream.writeLong(getId()); // id
		dataStream.writeInt(stackFrames); // stack frames
		if (bytes != null) {
			writeUint16(dataStream, bytes.length); // filter length
			dataStream.write(bytes); // filter chars
		}
	}
	
	public static EnableExceptionTraceCommand
	readFromStream(DataInputStream dataStream) throws
	IOException, ClassFilterParseException {
		int length = readUint16(dataStream); // length
		dataStream.readLong(); // id
		int stackframes = dataStream.readInt();
		ClassFilter filter = null;
		// A length above the 16-byte base means the writer appended a filter; at exactly 16 the
		// filter stays null.
		if (length > 16)
			filter = new ClassFilter(UTF8Util.asString(readUtf8(dataStream)));
		return new EnableExceptionTraceCommand(stackframes, filter);
	}
}
