/*
 * Decodes and prints a method return: the thread, the method being left (callee) and the method
 * that gets control back (caller). The constructor reads these three values from the ByteConverter
 * in that order. print first lowers the indentation of an IndentationPrintStream, undoing the
 * raise made by an enter packet's print. It then writes one line for each end of the return.
 * getVirtualEnterEvent builds a matching MethodTraceEnterEventPacket from the same three values.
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
 * Provides detailed information about returning from a java method. A method
 * returns to a different java method or back to JNI.
 */
public final class MethodTraceLeaveEventPacket extends ProfilingPacket implements
		EventWithThreadInfo {

	/**
	 * Reads thread info, then callee, then caller; both locations use the same
	 * readMethodLocation(false) call.
	 */
	public MethodTraceLeaveEventPacket(ByteConverter bc) {
		this.threadInfo = bc.readThreadInfo();
		this.callee = bc.readMethodLocation(false);
		this.caller = bc.readMethodLocation(false);
	}

	public int getType() {
		return 0x23f;
	}

	public MethodLocation getCalleeMethod() {
		return callee;
	}
	
	public MethodLocation getCallerMethod() {
		return caller;
	}

	public ThreadInfo getThreadInfo() {
		return threadInfo;
	}

	/**
	 * Creates a new packet on every call; the thread, callee and caller objects are handed over as
	 * they are, not copied here.
	 */
	public MethodTraceEnterEventPacket getVirtualEnterEvent()
	{
		return new MethodTraceEnterEventPacket(threadInfo, callee, caller);
	}
	
	public void print(PrintStream stream) {
		// The indentation is lowered before anything is written, so the return lines line up with
		// the call lines that raised it.
		if (stream instanceof IndentationPrintStream) {
			((IndentationPrintStream) stream).decIndent();
		}
		stream.print('<');
		stream.print(threadInfo.getThreadId());
		stream.print(">: Rtrn from ");
		// Uses the same five-character tags as the enter packets, so the method names line up in
		// columns.
		if (callee.getMethod().isNative())
			stream.print("JNI  ");
		else
			stream.print("Java ");
		stream.println(callee.toString());
		stream.print('<');
		stream.print(threadInfo.getThreadId());
		stream.print(">:      to   ");
		if (caller.getMethod().isNative())
			stream.print("JNI  ");
		else
			stream.print("Java ");
		// The caller line ends without a newline, while the callee line above ends with println.
		stream.print(caller.toString());
	}

	/**
	 * With callee A and caller B this appends "return from A to B".
	 */
	public void toStringBuilder(StringBuilder buffer) 
	{
		buffer.append("return from ");
		callee.toStringBuilder(buffer);
		buffer.append(" to ");
		caller.toStringBuilder(buffer);
	}

	/**
	 * Lists the caller before the callee, unlike the order in which the constructor reads them.
	 */
	public Attribute[] getAttributes() {
		return new Attribute[] { new Attribute("caller", caller),
			    new Attribute("callee", callee),
			    new Attribute("thread", threadInfo)
			    };
	}

	/**
	 * The leaving of the java method.
	 */
	private final MethodLocation callee;

	/**
	 * The method that the callee returned to.
	 */
	private final MethodLocation caller;
	
	/**
	 * The thread in which this event happened.
	 */
	private final ThreadInfo threadInfo;

	private static final long serialVersionUID = -8263376349880928162L;
}
