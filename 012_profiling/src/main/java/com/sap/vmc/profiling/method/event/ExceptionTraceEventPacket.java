/*
 * Base for the exception trace events, holding the thread, exception class and caller that every
 * subclass shares. The parsing constructor reads these three fields from a ByteConverter in a
 * fixed order, and subclasses read any additional fields afterwards.
 */
package com.sap.vmc.profiling.method.event;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ClassObject;
import com.sap.vmc.profiling.EventWithThreadInfo;
import com.sap.vmc.profiling.MethodLocation;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.ThreadInfo;

import java.io.PrintStream;

public abstract class ExceptionTraceEventPacket extends ProfilingPacket
implements EventWithThreadInfo {

	/** The thread this exception event occured on. */
	protected ThreadInfo threadInfo;

	/** The Class of the exception. */
	protected ClassObject exceptionClass;

	/** The exception's caller (a MethodLocation object). */
	protected MethodLocation caller;

	/**
	 * Leaves all three fields null, so the printing methods of subclasses would fail on an
	 * instance built this way unless the fields are set first.
	 */
	protected ExceptionTraceEventPacket() {
	}

	public ExceptionTraceEventPacket(ByteConverter byteConverter) {
		// The read order thread info, exception class, caller location is the byte layout that
		// every subclass constructor continues from.
		this.threadInfo = byteConverter.readThreadInfo();
		this.exceptionClass = byteConverter.readClassObject();
		this.caller = byteConverter.readMethodLocation(false);
	}

	@Override
	public abstract int getType();

	/**
	 * The id is taken from the exception class, so events for the same exception class share an
	 * id.
	 */
	public long getId() {
		return exceptionClass.getId();
	}

	public ClassObject getExceptionClass() {
		return this.exceptionClass;
	}

	public MethodLocation getCallerMethod() {
		return this.caller;
	}

	public ThreadInfo getThreadInfo() {
		return this.threadInfo;
	}

	@Override
	public abstract void print(PrintStream out);

}
