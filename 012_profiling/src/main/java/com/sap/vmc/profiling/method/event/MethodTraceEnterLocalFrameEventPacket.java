/*
 * Decodes and prints the event of a JNI local frame calling into a method. It keeps only the
 * thread and the callee, because the calling side is always the local frame. The ByteConverter
 * constructor reads the two values from the stream. The package-private constructor builds the
 * same event from existing values, as MethodTraceLeaveLocalFrameEventPacket.getVirtualEnterEvent
 * does. print raises the indentation of an IndentationPrintStream, and the leave packets lower it
 * again.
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
 * Provides detailed information about entering a java method - called from a
 * JNI local frame.
 */
public final class MethodTraceEnterLocalFrameEventPacket extends
		ProfilingPacket implements EventWithThreadInfo {

	/**
	 * Thread info is read before the callee, so the converter must deliver the values in that
	 * order.
	 */
	public MethodTraceEnterLocalFrameEventPacket(ByteConverter bc) {
		this.threadInfo = bc.readThreadInfo();
		this.callee = bc.readMethodLocation(false);
	}

	MethodTraceEnterLocalFrameEventPacket(ThreadInfo threadInfo,
			MethodLocation callee) {
		this.threadInfo = threadInfo;
		this.callee = callee;
	}

	public int getType() {
		return 0x242;
	}

	public MethodLocation getCalleeMethod() {
		return callee;
	}

	public ThreadInfo getThreadInfo() {
		return threadInfo;
	}

	public void print(PrintStream stream) {
		// For thread id 7 and a Java callee, this writes "<7>: Call from (JNI Local Frame)" on one
		// line, then "<7>:      to   Java " and the callee on a second line with no newline.
		stream.print('<');
		stream.print(threadInfo.getThreadId());
		stream.println(">: Call from (JNI Local Frame)");
		stream.print('<');
		stream.print(threadInfo.getThreadId());
		stream.print(">:      to   ");
		// Both tags, "JNI  " and "Java ", are five characters wide, so the callee text starts in
		// the same column either way.
		if (callee.getMethod().isNative())
			stream.print("JNI  ");
		else
			stream.print("Java ");
		stream.print(callee.toString());
		// The indentation is raised after the lines are written, so later output nests below this
		// call until a leave packet calls decIndent.
		if (stream instanceof IndentationPrintStream) {
			((IndentationPrintStream) stream).incIndent();
		}
	}

	public void toStringBuilder(StringBuilder buffer) {
		buffer.append("call ");
		callee.toStringBuilder(buffer);
		buffer.append(" from JNI local frame");
	}

	public Attribute[] getAttributes() {

		return new Attribute[] { new Attribute("callee", callee),
				new Attribute("thread", threadInfo) };
	}

	/**
	 * The Enter Event from JNI to the java world.
	 */
	private final MethodLocation callee;

	/**
	 * The Thread in which this event happened.
	 */
	private final ThreadInfo threadInfo;

	private static final long serialVersionUID = -6086996054109484240L;
}
