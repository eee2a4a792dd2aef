/*
 * Represents the exception event of type 591, which records where an exception was caught and the
 * class it was handled as. The base class reads thread, exception class and caller from the
 * ByteConverter, and this class then reads the extra handled class, so its bytes follow the common
 * fields. print, toStringBuilder and getAttributes all expose the same four values.
 */
package com.sap.vmc.profiling.method.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ClassObject;

import java.io.PrintStream;

public final class ExceptionTraceCatchEventPacket extends ExceptionTraceEventPacket {


	private static final long serialVersionUID = 4125658870204990492L;
	
	private final ClassObject handledExceptionClass;
	
	public ExceptionTraceCatchEventPacket(ByteConverter byteConverter) {
		super(byteConverter);
		// This read must come after super(byteConverter), because the handled class follows the
		// common fields in the byte sequence.
		handledExceptionClass = byteConverter.readClassObject();
	}
	
	@Override
	public int getType() {
		return 591;
	}

	public ClassObject getHandledExceptionClass() {
		return handledExceptionClass;
	}
	
	@Override
	public void print(PrintStream out) {
		out.print("<");
		out.print(threadInfo.getThreadId());
		out.print(">: Exception caught: ");
		exceptionClass.print(out);
		out.println("");
		out.print("   - was handled as: ");
		handledExceptionClass.print(out);
		out.println("");
		out.print("   - in ");
		// The location is labeled JNI when the caller's method is native and Java otherwise.
		if(caller.getMethod().isNative()) {
			out.print("JNI ");
		} else {
			out.print("Java ");
		}
		out.println(caller.toString());
	}
	
	@Override
	public void toStringBuilder (StringBuilder sb) {
		sb.append("catch ");
		exceptionClass.toStringBuilder(sb);
		sb.append(" as ");
		handledExceptionClass.toStringBuilder(sb);
		sb.append(" in ");
		caller.toStringBuilder(sb);
	}

	@Override
	public Attribute[] getAttributes() {
		// Unlike the other exception events, this array includes a "caught as" entry for the
		// handled class.
		return new Attribute[] { 
				new Attribute("exception class", exceptionClass), 
				new Attribute("caught as", handledExceptionClass), 
				new Attribute("thread", threadInfo),
				new Attribute("location", caller),
				};
	}
	
	
}
