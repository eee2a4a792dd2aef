package com.sap.vmc.profiling.memory.ref;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.MethodObject;
import com.sap.vmc.profiling.ThreadInfo;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;

/**
 * Root entry for a local variable slot; it reports root type 4.
 */
public class LocalVarEntry extends RootEntry {

	private static final long serialVersionUID = -3436779938344835115L;
	private final int slotNr;
	private final ThreadInfo threadInfo;
	private final MethodObject method;
	private final byte[] name;

	LocalVarEntry(ByteConverter byteConverter) {
		// The read order is slot, thread, method, then name, matching the stream layout; the slot
		// is unsigned 16-bit, so 0..65535.
		slotNr = byteConverter.readUint16();
		threadInfo = byteConverter.readThreadInfo();
		method = byteConverter.readMethodObject();
		name = byteConverter.readUTF();
	}

	@Override
	public int getType() {
		return 4;
	}

	/**
	 * Gets the slot number of the local variable where the object is stored.
	 * 
	 * @return Slot number.
	 */
	public int getSlotNr() {
		return slotNr;
	}

	/**
	 * Gets the thread where the object is stored as a local variable.
	 * 
	 * @return Thread info.
	 */
	public ThreadInfo getThreadInfo() {
		return threadInfo;
	}

	/**
	 * Gets the method where the object is referenced by a local variable.
	 * 
	 * @return Method or <code>null</code> if the method information is not
	 *         available.
	 */
	public MethodObject getMethod() {
		return method;
	}

	/**
	 * Gets the name of the local variable (if available).
	 * 
	 * @return Name of local variable.
	 */
	public String getName() {
		return UTF8Util.asString(name);
	}

	@Override
	public void print(PrintStream stream) {
		stream.print("stored in the local variable '"); //$NON-NLS-1$
		// An empty name means no variable name is known, so the slot number is shown as <slot>
		// instead; name itself must be non-null.
		if (name.length > 0) {
			stream.print(getName());
		} else {
			stream.print("<" + slotNr + ">");
		}
		stream.print("' in thread '"); //$NON-NLS-1$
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
		sb.append("stored in the local variable "); //$NON-NLS-1$
		if (name.length > 0) {
			sb.append('\'');
			sb.append(getName());
			sb.append('\'');
		} else {
			sb.append('<');
			sb.append(slotNr);
			sb.append('>');
		}
		sb.append(" in "); //$NON-NLS-1$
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
