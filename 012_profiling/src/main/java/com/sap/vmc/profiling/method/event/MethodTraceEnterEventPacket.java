package com.sap.vmc.profiling.method.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.EventWithThreadInfo;
import com.sap.vmc.profiling.MethodLocation;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.ThreadInfo;
import com.sap.vmc.profiling.util.IndentationPrintStream;

import java.io.PrintStream;

/** Represents an method trace enter event. The event is triggered to respresent
 * a method being called. It consists of the information about the method where
 * this call is coming from, the method that is beeing called and the ThreadInfo
 * of the currently running thread.
 */
public final class MethodTraceEnterEventPacket extends ProfilingPacket implements EventWithThreadInfo {
	
		/**
		 * Record of one call: thread, callee and caller, with no return or timing data.
		 */
		private static final long serialVersionUID = 1408833711532446992L;

		private final MethodLocation callee;
		private final MethodLocation caller;
		private final ThreadInfo threadInfo;

		/**
		 * Read order is fixed by the packet layout: thread info, callee, then caller.
		 */
		public MethodTraceEnterEventPacket(ByteConverter byteConverter) {
			this.threadInfo = byteConverter.readThreadInfo();
			this.callee = byteConverter.readMethodLocation(false);
			this.caller = byteConverter.readMethodLocation(false);
		}
		
		/**
		 * Package-private so packets can be built directly without a byte stream.
		 */
		MethodTraceEnterEventPacket( ThreadInfo threadInfo, MethodLocation callee, MethodLocation caller ) {
			this.threadInfo = threadInfo;
			this.callee = callee;
			this.caller = caller;
		}
		
		@Override
		public int getType() {
			return 574;
		}
		
		public MethodLocation getCalleeMethod() { return this.callee; }
		public MethodLocation getCallerMethod() { return this.caller; }
		public ThreadInfo getThreadInfo() { return this.threadInfo; }
		
		@Override
		public void print(PrintStream out) {
			out.print("<");
			out.print(threadInfo.getThreadId());
			out.print(">: Call from ");
			if(caller.getMethod().isNative()) {
				out.print("JNI ");
			} else {
				out.print("Java ");
			}
			out.println(caller.toString());
			out.print("<");
			out.print(threadInfo.getThreadId());
			out.print(">:      to   ");
			if(callee.getMethod().isNative()) {
				// The extra space in "JNI  " differs from the caller line's "JNI ".
				out.print("JNI  ");
			} else {
				out.print("Java ");
			}
			// No trailing newline here, unlike the caller line above.
			out.print(callee.toString());
			// Raises the indentation so events printed after this call appear nested; something
			// else must lower it again when the method returns.
			if (out instanceof IndentationPrintStream) {
				((IndentationPrintStream)out).incIndent();
			}
		}
		
		/**
		 * Appends a textual representation of this call (callee and caller) to the given builder.
		 */
		@Override
		public void toStringBuilder(StringBuilder sb) {
			sb.append("call ");
			callee.toStringBuilder(sb);
			sb.append(" from ");
			caller.toStringBuilder(sb);
		}
		
		@Override
		public Attribute[] getAttributes() {
			return new Attribute[] { 
					new Attribute("caller", caller),
					new Attribute("callee", callee),
					new Attribute("thread", threadInfo),
					 };
		}
	}
