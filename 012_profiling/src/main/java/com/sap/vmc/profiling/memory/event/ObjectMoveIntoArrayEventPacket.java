/*
 * Represents the store of an object into an array slot, built on the object-into-object movement
 * packet whose parsed fields it reuses unchanged. The superclass constructor consumes the whole
 * record from the converter, and this class only reinterprets the shared offset-or-index field as
 * a slot index, reports the type code 588, and renders the same fields as console text, a one-line
 * summary and an attribute list.
 */
package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.AttributeUtils;

import java.io.PrintStream;

/**
 * Packets of this class represent the event of an object being moved into a slot of an array.
 */
public final class ObjectMoveIntoArrayEventPacket extends ObjectMoveIntoObjectEventPacket {
	
	private static final long serialVersionUID = -9008152488311720799L;

	/**
	 * No extra bytes are read here, so an array record has the same layout as the superclass's
	 * record.
	 */
	public ObjectMoveIntoArrayEventPacket(final ByteConverter converter) {
		super(converter);
	}
	
	@Override
	public int getType() {
	    return 588;
	}
	
	/**
	 * Returns the index of the slot of the array, into which the object has been moved.
	 */
	public int getSlotIndex() {
		// This is the field the superclass fills; for this packet it holds the array slot rather
		// than a field offset.
		return fieldOffsetOrSlotIndex;
	}

	@Override
	public void print(final PrintStream printStream) {
		printStream.print("Object movement event: ");
		printStream.print("objectId: 0x");
        printStream.print(Long.toHexString(objectId));
		printStream.print(", stored into slot [");
		printStream.print(fieldOffsetOrSlotIndex);
		printStream.print("] ");
		if(targetClassObject == null) {
			printStream.print("of array ");
	        printStream.print(targetObjectId);
		} else {
			printStream.print("of unknown array of class ");
			printStream.print(targetClassObject.getFullName());
		}
        printStream.print(", Thread '");
        threadInfo.print(printStream);
        printStream.print("'");
        stackTrace.print(printStream);
	}

	@Override
	public void toStringBuilder(final StringBuilder buffer) {
		buffer.append("assign to ");
		// A target id of zero is written as an unknown array; any other id is written after "array
		// " in hex form through AttributeUtils.
		if(targetObjectId == 0) {
			buffer.append("unknown array");
		} else {
			buffer.append("array ");
			buffer.append(AttributeUtils.toHex(targetObjectId));
		}
		buffer.append("(");
		targetClassObject.toStringBuilder(buffer);
		buffer.append(") slot [");
		buffer.append(fieldOffsetOrSlotIndex);
		buffer.append("]");
		buffer.append(" = object ");
		buffer.append(AttributeUtils.toHex(super.objectId));
		buffer.append("of class ");
		super.classObject.toStringBuilder(buffer);
	}
	
	/**
	 * Lists the source object, target array and slot as separate named attributes, with both ids
	 * formatted as hex strings.
	 */
	@Override
	public Attribute[] getAttributes() {
		return new Attribute[] {
				new Attribute("source object ID", AttributeUtils.toHex(super.objectId)),
				new Attribute("source object class", super.classObject),
				new Attribute("target array ID", AttributeUtils.toHex(super.targetObjectId)),
				new Attribute("target object class", super.targetClassObject),
				new Attribute("target array slot", super.fieldOffsetOrSlotIndex),
				new Attribute("thread", super.threadInfo),
				new Attribute("stack trace", super.stackTrace)
		};
	}
}
