package com.sap.vmc.profiling.memory.ref;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ThreadInfo;

import java.io.PrintStream;

/**
 * Root entry for a thread-local reference; it reports root type 3 and reads only the thread.
 */
public class LocalRootEntry extends RootEntry {

	private static final long serialVersionUID = -274826603355758691L;
	private final ThreadInfo threadInfo;

	LocalRootEntry(ByteConverter byteConverter) {
		threadInfo = byteConverter.readThreadInfo();
	}

	@Override
	public int getType() {
		return 3;
	}

	/**
	 * Gets the thread where the reference is located as a local reference.
	 * 
	 * @return Thread info.
	 */
	public ThreadInfo getThreadInfo() {
		return threadInfo;
	}

	@Override
	public void print(PrintStream stream) {
		stream.print("stored in a local reference of thread '"); //$NON-NLS-1$
		threadInfo.print(stream);
		stream.println("'"); //$NON-NLS-1$
	}

	@Override
	public void toStringBuilder(StringBuilder sb) {
		sb.append("stored in a local reference of "); //$NON-NLS-1$
		threadInfo.toStringBuilder(sb);
	}

}
