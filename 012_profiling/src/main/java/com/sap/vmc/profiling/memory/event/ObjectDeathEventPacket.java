package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ClassObject;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.StackTrace;

import java.io.PrintStream;

/**
 * Packets of this class represent the event of an object being garbage collected.
 */
public final class ObjectDeathEventPacket extends ProfilingPacket {

	private static final long serialVersionUID = 7739121257154598810L;

	private final ClassObject classObject;
	
	private final long objectId;
	
	private final int arrayDimension;
	
	private final int size;
	
	private final int surivedGcs;
	
	private final StackTrace stackTrace;
	
	/**
	 * The read order differs from the allocation packet: class, array dimension, size, object id,
	 * then the survived-GC count. There is no thread info here.
	 */
	public ObjectDeathEventPacket(final ByteConverter converter) {
		classObject = converter.readClassObject();
		arrayDimension = converter.readInt32();
		size = converter.readInt32();
		objectId = converter.readObjectId();
		surivedGcs = converter.readInt32();
		// Looks up the allocation-time stack trace by object id through the converter, as the
		// allocation packet does.
		stackTrace = converter.getStackTraceForObjectId(objectId);
		assert classObject != null;
		assert stackTrace != null;
	}
	
	@Override
	public void toStringBuilder(final StringBuilder buffer) {
	}
	
	@Override
	public int getType() {
	    // A fixed type code for death events.
	    return 564;
	}

	/**
	 * Returns the class of the object that died.
	 */
	public ClassObject getClassObject() {
		return classObject;
	}
	
	/**
	 * Returns the object id which was known earlier.
	 */
	public long getObjectId() {
		return objectId;
	}
	
	/**
	 * Returns the array dimension of the object. The value is 0 if the class object does not
	 * represent an array.
	 */
	public int getArrayDimension() {
		return arrayDimension;
	}
	
	/**
	 * Returns the size of the object in bytes.
	 */
	public int getSize() {
		return size;
	}
	
	/**
	 * Returns the number of garbage collections this object has survived.
	 */
	public int getSurvivedGcs() {
		return surivedGcs;
	}

	/**
	 * Returns the stack trace at the time, when the the object has been allocated.
	 */
	public StackTrace getAllocationStackTrace() {
		return stackTrace;
	}
	
	@Override
	public void print(final PrintStream printStream) {
		printStream.print("Object death event: ");
		getClassObject().print(printStream);
		// The array dimension is only printed when positive, for example "[2]" for a
		// two-dimensional array.
		if (getArrayDimension() > 0) {
			printStream.print('[');
			printStream.print(getArrayDimension());
			printStream.print(']');
		}
		printStream.print(" ");
        printStream.print(size);
        printStream.print(" bytes, objectId ");
        // Writes the object id in decimal, not hexadecimal.
        printStream.print(getObjectId());
        stackTrace.print(printStream);
	}
	
	@Override
	public Attribute[] getAttributes() {
		return null;
	}

}
