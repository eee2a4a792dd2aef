package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ClassObject;
import com.sap.vmc.profiling.EventWithThreadInfo;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.StackTrace;
import com.sap.vmc.profiling.ThreadInfo;

import java.io.PrintStream;

/**
 * Packets of this class represent the event of an object allocation.
 */
public final class ObjectAllocationEventPacket extends ProfilingPacket implements EventWithThreadInfo {		
	
	private static final long serialVersionUID = 5127061720725699961L;

	private final ClassObject classObject;
	
	private final long objectId;
	
	private final int size;
	
	private final ThreadInfo threadInfo;
	
	private final StackTrace stackTrace;
	
	/**
	 * The field order is class, size, thread, object id. The stack trace is not read from this
	 * packet but looked up through the converter by object id, so it depends on whatever the
	 * converter has already registered for that id.
	 */
	public ObjectAllocationEventPacket(final ByteConverter converter) {
		classObject = converter.readClassObject();
		size = converter.readInt32();
		threadInfo = converter.readThreadInfo();
		objectId = converter.readObjectId();
		stackTrace = converter.getStackTraceForObjectId(objectId);
		// These asserts only run when assertions are enabled; otherwise a null class or trace
		// surfaces later in print or toStringBuilder.
		assert classObject != null;
		assert stackTrace != null;
	}
	
	@Override
	public int getType() {
	    // A fixed type code for allocation events.
	    return 563;
	}

	/**
	 * Returns the class of the allocated object.
	 */
	public ClassObject getClassObject() {
		return classObject;
	}	
	
	/**
	 * Returns the object id which can be used with other packets of the memory profile.
	 */
	public long getObjectId() {
		return objectId;
	}
	
	/**
	 * Returns the size of the allocated object in bytes.
	 */
	public int getSize() {
		return size;
	}
	
	/**
	 * Returns a description of the {@link Thread} in whose context this packet was generated.
	 */
	public ThreadInfo getThreadInfo() {
		return threadInfo;
	}

	/**
	 * Returns the stack trace at the time, when the the object has been allocated.
	 */
	public StackTrace getAllocationStackTrace() {
		return stackTrace;
	}
	
	@Override
	public void print(final PrintStream printStream) {
		printStream.print("Object allocation event: ");
		getClassObject().print(printStream);
		printStream.print(" ");
        printStream.print(size);
        printStream.print(" bytes, objectId ");
        printStream.print(getObjectId());
        printStream.print(", Thread '");
        threadInfo.print(printStream);
        printStream.print("'");
        stackTrace.print(printStream);
	}
	
	@Override
	public void toStringBuilder(final StringBuilder buffer) {
		buffer.append("new ");
		classObject.toStringBuilder(buffer);
		buffer.append(", size ");
		buffer.append(size);
		// Writes the object id as unsigned hexadecimal with a 0x prefix, matching the "id"
		// attribute below. print, by contrast, writes the id in decimal.
		buffer.append("B, object ID 0x");
		buffer.append(Long.toHexString(objectId));
	}
	
	@Override
	public Attribute[] getAttributes() {
		// A new array is built on each call. Its order fixes the order in which the attributes
		// appear.
		return new Attribute[] {
				new Attribute("class", classObject),
				new Attribute("size", size),
				new Attribute("id", "0x" + Long.toHexString(objectId)),
				new Attribute("thread", threadInfo),
				new Attribute("stack trace", stackTrace)
		};
	}
}
