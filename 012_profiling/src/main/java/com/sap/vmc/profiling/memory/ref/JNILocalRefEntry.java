package com.sap.vmc.profiling.memory.ref;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.MethodObject;
import com.sap.vmc.profiling.ThreadInfo;

import java.io.PrintStream;

/**
 * Root entry for a JNI local reference. The thread and method are read in this order from the
 * stream.
 */
public class JNILocalRefEntry extends RootEntry {

	private static final long serialVersionUID = -1459845923444265059L;
	private final ThreadInfo threadInfo;
	private final MethodObject method;

	JNILocalRefEntry(ByteConverter byteConverter) {
		threadInfo = byteConverter.readThreadInfo();
		// The method may be null; print and toStringBuilder then fall back to an unknown-method
		// text, but threadInfo is used without a null check.
		method = byteConverter.readMethodObject();
	}

	@Override
	public int getType() {
		return 2;
	}

	/**
	 * Gets the thread where the reference is located as JNI local reference.
	 * 
	 * @return Thread info.
	 */
	public ThreadInfo getThreadInfo() {
		return threadInfo;
	}

	/**
	 * Gets the native method where the object is referenced by a JNI local
	 * reference.
	 * 
	 * @return Native method or <code>null</code> if the method information is
	 *         not available.
	 */
	public MethodObject getMethod() {
		return method;
	}

	@Override
	public void print(PrintStream stream) {
		stream.print("stored in a JNI local reference in thread '"); //$NON-NLS-1$
		threadInfo.print(stream);
		stream.print("', method '"); //$NON-NLS-1$
		if (method == null) {
			stream.print("<unknown method>"); //$NON-NLS-1$
		} else {
			method.print(stream);
		}
		stream.println("'"); //$NON-NLS-1$
	}

	@Override
	public void toStringBuilder(StringBuilder sb) {
		sb.append("stored in a JNI local reference in "); //$NON-NLS-1$
		threadInfo.toStringBuilder(sb);
		sb.append(", "); //$NON-NLS-1$
		if (method == null) {
			sb.append("unknown method"); //$NON-NLS-1$
		} else {
			sb.append("method "); //$NON-NLS-1$
			method.toStringBuilder(sb);
		}
	}

}
