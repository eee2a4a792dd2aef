/*
 * Encodes and decodes the command that enables shared closure tracing. It carries a stack frame
 * count, an operation mask byte and optional sharing domain names. writeToStream works out the
 * message size before writing anything, so both of its passes must skip the same domains.
 */
package com.sap.vmc.profiling.memory.command;

import com.sap.vmc.profiling.Command;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

public final class EnableSharedClosureTraceCommand extends Command {
	public final int stackFrames;
	public final byte opMask;
	public final String sharingDomains[];
	
	public EnableSharedClosureTraceCommand(final int stackFrames, final byte opMask, final String[] sharingDomains) {
		this.stackFrames = stackFrames;
		this.opMask = opMask;
		this.sharingDomains = sharingDomains;
	}
	
	@Override
	public int getType() {
		return 49;
	}

	@Override
	public void print(PrintStream stream) {
		stream.println("Enable Shared Closure trace");		
	}

	@Override
	public void writeToStream(DataOutputStream stream) throws IOException {
		// The fixed part is type 2, size 2, id 8, frames 4 and mask 1. Each domain adds a 2-byte
		// length and its UTF-8 bytes, so a single domain "ab" gives 21.
		int size = 17;
		byte utf8domain[] = null;
		if (this.sharingDomains != null) {
			for (String domain : this.sharingDomains) {
				if (domain == null) {
					continue;
				}
				utf8domain = UTF8Util.asByteArray(domain);
				if (utf8domain == null) {
					continue;
				}
				size += 2 + utf8domain.length; 
			}
		}
		writeUint16(stream, this.getType());
		writeUint16(stream, size);
		stream.writeLong(this.getId());
		stream.writeInt(this.stackFrames);
		stream.writeByte(this.opMask);
		if (sharingDomains != null) {
			// This pass must skip exactly the domains the sizing pass skipped, or the size field
			// no longer matches the bytes written.
			for (String domain : this.sharingDomains) {
				if (domain == null) {
					continue;
				}
				utf8domain = UTF8Util.asByteArray(domain);
				if (utf8domain == null) {
					continue;
				}
				writeUint16(stream, utf8domain.length);
				stream.write(utf8domain);
			}
		}
	}
	
	public static EnableSharedClosureTraceCommand readFromStream (final DataInputStream stream) throws IOException {
		int size = readUint16(stream);
		stream.readLong();
		final int stackFrames = stream.readInt();
		// Once frames and mask are subtracted, 12 remains for type, size and id. With size 21, one
		// entry of length 2 is read and size drops to 12, which ends the loop.
		size -=4;
		final byte opMask = stream.readByte();
		size--;
		
		String[] sharingDomains = null;
		ArrayList<String> domains = new ArrayList<String>();
		
		// todo error handling when domains are not well formated
		while (size > 12) {
			int entryLen = readUint16(stream);
			byte[] utf8domain = new byte[entryLen];
			stream.readFully(utf8domain);
			domains.add(UTF8Util.asString(utf8domain));
			size -=2 + entryLen; // 2 for the length
		}
		
		// If no domains are read, sharingDomains stays null, the same as a command built without
		// any.
		if (!domains.isEmpty()) {
			sharingDomains = domains.toArray(new String[0]);
		}
		
		return new EnableSharedClosureTraceCommand(stackFrames, opMask, sharingDomains);
		
	}
	
}
