/*
 * Represents the exception event of type 592 for a finally block run because of an exception. It
 * reads only the common thread, exception class and caller fields through the base constructor and
 * renders them in print, toStringBuilder and getAttributes.
 */
package com.sap.vmc.profiling.method.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;

import java.io.PrintStream;

public final class ExceptionTraceFinallyEventPacket extends ExceptionTraceEventPacket {


	
	private static final long serialVersionUID = 8353711836937175382L;

	public ExceptionTraceFinallyEventPacket(ByteConverter byteConverter) {
		super(byteConverter);
	}

	@Override
	public int getType() {
		return 592;
	}

	@Override
	public void print(PrintStream out) {
		out.print("<");
		out.print(threadInfo.getThreadId());
		out.print(">: Exception finally handled: ");
		exceptionClass.print(out);
		out.println("");
		out.print("   - in ");
		// The caller's method being native decides whether the location is printed as JNI or Java.
		if(caller.getMethod().isNative()) {
			out.print("JNI ");
		} else {
			out.print("Java ");
		}
		out.println(caller.toString());
	}
	
	@Override
	public void toStringBuilder (StringBuilder sb) {
		sb.append("finally due to ");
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
				};
	}
}
