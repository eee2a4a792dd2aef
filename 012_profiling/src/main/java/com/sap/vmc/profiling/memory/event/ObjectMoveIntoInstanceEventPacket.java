package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.AttributeUtils;

import java.io.PrintStream;

/**
 * Contains information for an memory movement event packet for moving an object into an instance.
 * <p>
 * It has a field offset (field index),instead of an interface slot index.
 * 
 */
public final class ObjectMoveIntoInstanceEventPacket extends ObjectMoveIntoObjectEventPacket {
  /**
   * Serialization id.
   */
  private static final long serialVersionUID = 2787721360833286873L;

  /**
   * Instantiates a new packet.
   * @param byteConverter the {@link ByteConverter} to read data from
   */
  public ObjectMoveIntoInstanceEventPacket(ByteConverter byteConverter) {
    // The base constructors read the moved object, thread, stack trace and class, then the target
    // class, offset word and optional target id; the order must match the stream.
    super(byteConverter);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sap.vmc.profiling.ProfilingPacket#getType()
   */
  @Override
  public int getType() {
    // Type code of this packet; it must stay distinct from the other packet types.
    return 587;
  }

  /**
   * Gets the field offset of the field the move event is assigned to in the target object.
   * 
   * @return the field offset
   */
  public int getFieldOffset() {
    return fieldOffsetOrSlotIndex;
  }

  @Override
  public void print(PrintStream stream) {
    stream.print("Object movement event: ");
    stream.print("objectId: 0x");
    stream.print(Long.toHexString(objectId));
    // With no target class only the raw hex offset and target id can be printed; otherwise the
    // field name is looked up through the class.
    if (targetClassObject == null) {
      stream.print(", stored into field (offset 0x");
      stream.print(Long.toHexString(fieldOffsetOrSlotIndex));
      stream.print(") of object ");
      stream.print(targetObjectId);
    } else {
      stream.print(", stored into field ");
      stream.print(targetClassObject.getInstanceFieldName(fieldOffsetOrSlotIndex));
      stream.print(" of unknown object of class ");
      stream.print(targetClassObject.getFullName());
    }
    stream.print(", Thread '");
    threadInfo.print(stream);
    stream.print("'");
    stackTrace.print(stream);
  }

  @Override
  public void toStringBuilder(StringBuilder sb) {
    sb.append("assign to ");
    // A target id of 0 means the stream sent no id, so it is shown as unknown.
    if (targetObjectId == 0) {
      sb.append("unknown instance");
    } else {
      sb.append("instance ");
      sb.append(AttributeUtils.toHex(targetObjectId));
    }
    sb.append(" field ");
    // This dereferences the target class without a null check, unlike print.
    targetClassObject.toStringBuilder(sb);
    sb.append(".");
    sb.append(targetClassObject.getInstanceFieldName(fieldOffsetOrSlotIndex));
    sb.append(" = object ");
    sb.append(AttributeUtils.toHex(objectId));
    sb.append("of class ");
    classObject.toStringBuilder(sb);
  }

  /* (non-Javadoc)
   * @see com.sap.vmc.profiling.ProfilingPacket#getAttributes()
   */
  @Override
  public Attribute[] getAttributes() {

    // The target id is shown in hex even when it is 0.
    return new Attribute[] { new Attribute("source object ID", AttributeUtils.toHex(objectId)),
                new Attribute("source object class", classObject),
                new Attribute("target object ID", AttributeUtils.toHex(targetObjectId)),
                new Attribute("target object class", targetClassObject),
                new Attribute("target field", targetClassObject.getInstanceFieldName(fieldOffsetOrSlotIndex)),
                new Attribute("thread", threadInfo),
                new Attribute("stack trace", stackTrace) };
  }

}
