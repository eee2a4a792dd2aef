/*
 * Represents the assignment of an object to a static field of a class. After the movement
 * superclass parses the shared part of the record, the constructor reads the target class and an
 * int field offset. The offset is kept raw and is only turned into a field name by the target
 * class object when the packet is printed, summarised or listed as attributes. getType reports the
 * code 586.
 */
package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ClassObject;
import com.sap.vmc.profiling.util.AttributeUtils;

import java.io.PrintStream;

/**
 * Packets of this class represent the event of an object being assigned to a static field.
 */
public final class ObjectMoveIntoClassEventPacket extends ObjectMovementEventPacket {

	private static final long serialVersionUID = -6781320232197510557L;

	private final ClassObject targetClassObject;
	private final int fieldOffset;
	
	/**
	 * The two reads below must follow the superclass's reads in the byte stream, so reordering
	 * them would misparse the record.
	 */
	public ObjectMoveIntoClassEventPacket(final ByteConverter converter) {
		super(converter);
		targetClassObject = converter.readClassObject();
		fieldOffset = converter.readInt32();
	}
	
	@Override
	public int getType() {
	    return 586;
	}

	/**
	 * Returns the class, whose static field got the object assigned.
	 */
	public ClassObject getTargetClassObject() {
		return targetClassObject;
	}
	
	/**
	 * Returns the offset of the static field.
	 */
	public int getFieldOffset() {
		// This is the raw offset as read; callers that need a name pass it to getStaticFieldName
		// of the target class, as the printing methods do.
		return fieldOffset;
	}
	
	@Override
	public void print(final PrintStream printStream) {
		printStream.print("Object movement event: ");
		printStream.print("objectId: 0x");
        printStream.print(Long.toHexString(objectId));
		printStream.print(", stored into static field ");
		printStream.print(targetClassObject.getStaticFieldName(fieldOffset));
		printStream.print(" of class ");
		printStream.print(targetClassObject.getFullName());
        printStream.print(", Thread '");
        threadInfo.print(printStream);
        printStream.print("'");
        stackTrace.print(printStream);
	}
	
	@Override
	public void toStringBuilder(final StringBuilder buffer) {
		
		buffer.append("assign to static field ");
		targetClassObject.toStringBuilder(buffer);
		buffer.append(".");
		buffer.append(targetClassObject.getStaticFieldName(fieldOffset));
		buffer.append(" = object ");
		buffer.append(AttributeUtils.toHex(super.objectId));
		buffer.append("of class ");
		super.classObject.toStringBuilder(buffer);
	}

	@Override
	public Attribute[] getAttributes() {
		// Unlike print, this resolves the field name on every call and adds it next to the hex
		// source id.
		return new Attribute[] {
			new Attribute("source object ID", AttributeUtils.toHex(super.objectId)),
			new Attribute("source object class", super.classObject),
			new Attribute("target class", targetClassObject),
			new Attribute("target field", targetClassObject.getStaticFieldName(fieldOffset)),
			new Attribute("thread", threadInfo),
			new Attribute("stack trace", stackTrace)
		};
	}
}
