/*
 * Represents the exception event of type 593 for an exception cleared through JNI. It adds no
 * fields of its own: all data comes from the common thread, exception class and caller fields that
 * the base constructor reads. print, toStringBuilder and getAttributes render those three values.
 */
package com.sap.vmc.profiling.method.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;

import java.io.PrintStream;

public final class ExceptionTraceClearJniEventPacket extends ExceptionTraceEventPacket {


	
	private static final long serialVersionUID = -5859268642380947052L;

	public ExceptionTraceClearJniEventPacket(ByteConverter byteConverter) {
		super(byteConverter);
	}
	
	@Override
	public int getType() {
		return 593;
	}
	
	@Override
	public void print(PrintStream out) {
		out.print("<");
		out.print(threadInfo.getThreadId());
		out.print(">: Exception cleared (JNI): ");
		exceptionClass.print(out);
		out.println("");
		out.print("   - in ");
		// The native flag of the caller's method selects the JNI or Java label for the location.
		if(caller.getMethod().isNative()) {
			out.print("JNI ");
		} else {
			out.print("Java ");
		}
		out.println(caller.toString());
	}
	
	@Override
	public void toStringBuilder (StringBuilder sb) {
		sb.append("clear (JNI) ");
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
