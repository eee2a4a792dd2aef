/*
 * Decodes and prints a return from a method back into a JNI local frame. It keeps only the thread
 * and the callee, because the target is fixed. Reading, printing and the indentation step follow
 * MethodTraceLeaveEventPacket, with the caller line replaced by the fixed text "(JNI Local
 * Frame)". getVirtualEnterEvent pairs this packet with MethodTraceEnterLocalFrameEventPacket
 * through that class's package-private constructor.
 */
package com.sap.vmc.profiling.method.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.EventWithThreadInfo;
import com.sap.vmc.profiling.MethodLocation;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.ThreadInfo;
import com.sap.vmc.profiling.util.IndentationPrintStream;

import java.io.PrintStream;

/**
 * Provides detailed information about leaving a java method - return to a JNI
 * local frame.
 */
public final class MethodTraceLeaveLocalFrameEventPacket extends ProfilingPacket
implements EventWithThreadInfo {

	/**
	 * Thread info is read before the callee, in the same order as in the enter packet for local
	 * frames.
	 */
	public MethodTraceLeaveLocalFrameEventPacket(ByteConverter bc)
	{
		this.threadInfo = bc.readThreadInfo();
		this.callee = bc.readMethodLocation(false);
	}

	public int getType() {
		return 0x243;
	}

	public MethodLocation getCalleeMethod() {
		return callee;
	}

	public ThreadInfo getThreadInfo() {
		return threadInfo;
	}

	/**
	 * Creates a new enter packet on every call, built from this packet's thread and callee.
	 */
	public MethodTraceEnterLocalFrameEventPacket getVirtualEnterEvent()
	{
		return new MethodTraceEnterLocalFrameEventPacket(threadInfo, callee);
	}
	
	public void print(PrintStream stream)
	{
		// Lowering the indentation first undoes the incIndent made by
		// MethodTraceEnterLocalFrameEventPacket.print, so the two packets line up.
		if (stream instanceof IndentationPrintStream) {
			((IndentationPrintStream)stream).decIndent();
		}
		stream.print('<');
		stream.print(threadInfo.getThreadId());
		stream.print(">: Rtrn from ");
		if(callee.getMethod().isNative())
			stream.print("JNI  ");
		else
			stream.print("Java ");
		stream.println(callee.toString());
		stream.print('<');
		stream.print(threadInfo.getThreadId());
		// The second line ends without a newline, like the caller line in
		// MethodTraceLeaveEventPacket.
		stream.print(">:      to   (JNI Local Frame)");
	}

	public void toStringBuilder(StringBuilder buffer) 
	{
		buffer.append("return from ");
		callee.toStringBuilder(buffer);
		// With callee X this appends "return from X to JNI local frame".
		buffer.append(" to JNI local frame");
	}

    public Attribute[] getAttributes (){
			return new Attribute[] {
					new Attribute("callee", callee),
					new Attribute("thread", threadInfo)
			};
		}
    
	/**
	 * The leaving from the java method.
	 */
	private final MethodLocation callee;

	/**
	 * The thread in which this event happened.
	 */
	private final ThreadInfo threadInfo;

	private static final long serialVersionUID = -7685593294629523850L;
}
