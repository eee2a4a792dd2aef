package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ClassObject;

/**
 * Abstract class containing information for an object movement event.
 * <p>
 * It will need to know the target of the move, which can either be a static field, an instance field
 * or a slot of an interface object. In case of a target instance field the offset of this field (to
 * retrieve its name) is provided. In case of a target interface object the index of the interface
 * slot is provided.
 *
 */
public abstract class ObjectMoveIntoObjectEventPacket extends ObjectMovementEventPacket {

  /** Bit flag in the field offset word, set if a target object id follows. */
  private static final int HAS_OBJECT_ID_MASK = 0x80000000;

  /** The class of the target object. */
  protected final ClassObject targetClassObject;

  /** The offset of the field of an instance the memory moved to. */
  protected final int fieldOffsetOrSlotIndex;

  /** The object id of the iface object (slot) memory is moved to. 0, if unkown. */
  protected final long targetObjectId;

  /**
   * {@inheritDoc}
   * @param byteConverter the {@link ByteConverter} to read data from
   */
  public ObjectMoveIntoObjectEventPacket(ByteConverter byteConverter) {
    // The common movement fields come first in the stream, so they are read before the target
    // data.
    super(byteConverter);

    targetClassObject = byteConverter.readClassObject();

    // Bit 31 of this word flags a trailing 64-bit target id; the low 31 bits are the offset or
    // slot index.
    final int fieldOffsetWord = byteConverter.readInt32();
    if ((fieldOffsetWord & HAS_OBJECT_ID_MASK) == 0) {
      fieldOffsetOrSlotIndex = fieldOffsetWord;
      // nothing following
      targetObjectId = 0;
    } else {
      // The flag is cleared so the offset stays non-negative, e.g. 0x80000010 gives offset 0x10
      // plus an id read next.
      fieldOffsetOrSlotIndex = fieldOffsetWord & (~HAS_OBJECT_ID_MASK);
      // The id is only present when the flag is set; reading it otherwise would shift every later
      // field.
      targetObjectId = byteConverter.readInt64();
    }
  }

  /**
   * Gets the id of the target object.
   * 
   * @return the target object id, 0 if unknown
   */
  public final long getTargetObjectId() {
    return targetObjectId;
  }

  /**
   * Gets the class of the target object (can be instance object or iface object).
   * 
   * @return the class
   */
  public final ClassObject getTargetClassObject() {
    return targetClassObject;
  }

}
