/*
 * Represents the exception event of type 590 for a thrown exception. After the base constructor
 * reads thread, exception class and caller, this constructor reads the stack trace that follows
 * them. print writes the stack trace after the location, and getAttributes includes it;
 * toStringBuilder leaves it out.
 */
package com.sap.vmc.profiling.method.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.StackTrace;

import java.io.PrintStream;

public final class ExceptionTraceThrowEventPacket extends ExceptionTraceEventPacket {

	
	private static final long serialVersionUID = 7192515014292690592L;

	/** The stack trace of the exception. */
	protected StackTrace stackTrace;

	public ExceptionTraceThrowEventPacket(ByteConverter byteConverter) {
		super(byteConverter);
		// The stack trace comes after the common fields in the bytes, so it is read only once
		// super(byteConverter) has returned.
		stackTrace = byteConverter.readStackTrace();
	}

	@Override
	public int getType() {
		return 590;
	}

	public final StackTrace getStackTrace() {
		return stackTrace;
	}

	@Override
	public void print(PrintStream out) {
		out.print("<");
		out.print(threadInfo.getThreadId());
		out.print(">: Exception thrown: ");
		exceptionClass.print(out);
		out.println("");
		out.print("   - in ");
		if(caller.getMethod().isNative()) {
			out.print("JNI ");
		} else {
			out.print("Java ");
		}
		out.println(caller.toString());
		// The stack trace is printed last, after the line that names the caller.
		stackTrace.print(out);
	}
	
	@Override
	public void toStringBuilder (StringBuilder sb) {
		sb.append("throw ");
		exceptionClass.toStringBuilder(sb);
		sb.append(" in ");
		caller.toStringBuilder(sb);
	}

	@Override
	public Attribute[] getAttributes() {
		return new Attribute[] { 
				new Attribute("exception class", exceptionClass), 
				new Attribute("thread", threadInfo),
				new Attribute("location", caller),
				new Attribute("stack trace", stackTrace),
				};
	}

}
