/*
 * Represents the command of type 24, with an optional class filter. The frame is type, length and
 * id, followed by the filter as a 2-byte size and UTF-8 bytes only when a filter is given. The
 * reader decides from the length whether that tail exists.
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

public final class EnableMethodTraceCommand extends Command {

	public final ClassFilter filter;
	public EnableMethodTraceCommand(ClassFilter filter) { this.filter = filter; }
	
	@Override
	public int getType() {
		return 24;
	}

	@Override
	public void print(PrintStream out) {
		out.println("Enable method trace (filter '"+ filter +"')");
	}

	@Override
	public void writeToStream(DataOutputStream dataStream) throws IOException {		
		// A null filter yields no byte array, so neither the filter length nor the filter bytes
		// are written.
		byte bytes[] = (filter != null) ? UTF8Util.asByteArray(filter.toString()) : null;
		// 12 covers type (2), length (2) and id (8). A filter of n bytes adds 2 + n, so a 4-byte
		// filter gives 18.
		int length = 12;
		length += ((bytes != null) ? 2+bytes.length : 0);

		writeUint16(dataStream, getType()); // type
		writeUint16(dataStream, length); // length
		dataStream.writeLong(getId()); // id
		if (bytes != null) {
			writeUint16(dataStream, bytes.length); // filter length
			dataStream.write(bytes); // filter chars
		}
	}
	
	public static EnableMethodTraceCommand
	readFromStream(DataInputStream dataStream) throws
	IOException, ClassFilterParseException {
		int length = readUint16(dataStream); // length
		dataStream.readLong(); // id
		ClassFilter filter = null;
		// Any length above 12 means a filter section follows the id; otherwise the filter stays
		// null.
		if (length > 12)
			filter = new ClassFilter(UTF8Util.asString(readUtf8(dataStream)));
		return new EnableMethodTraceCommand(filter);
	}
}
