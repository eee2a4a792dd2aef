package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.ArrayReference;
import com.sap.vmc.core.monitor.stacktrace.Value;

import java.util.Map;

/**
* This class represents an array.
*/

public final class ArrayReferenceImpl extends ReferenceImpl implements ArrayReference, Resolvable {
  /**
   * Shared empty array used whenever no values are stored, so that `values` is never null.
   */
  private static final Value noValues[] = new Value[0];

  /* The length of the array */
  private final int length;

  /* The values of the first components of the array. 
   * The length of this field may be less than 'length'.
   */
  private final Value values[];

  /**
   * Constructs an instance of this class.
   * @param address the address of this object.
   * @param type the type.
   * @param isReadOnly indicates whether the object is read only or not
   * @param length the length of the array
   * @param  values the values. This array will be cloned.
   * If values == null, then a zero length array is assumed.
   * The array may be shorter than length.
   */
  public ArrayReferenceImpl(long address,
                            ArrayTypeImpl type,
                            boolean isReadOnly,
                            int length,
                            Value values[])
  {
    super(address,type,isReadOnly);
    if(0 > length) {
      throw new IllegalArgumentException("length < 0");
    }
    this.length = length;
    // A null or empty `values` array both fall back to the shared empty array.
    if(null != values && 0 != values.length) {
      // Fewer stored values than `length` is allowed, but never more; the tail past the stored
      // values reads as unknown.
      if(values.length > length) {
        throw new IllegalArgumentException("values.length > length");
      }
      // Cloned so that later changes to the caller's array cannot alter this reference.
      this.values = (Value[])values.clone();
    }
    else {
      this.values = noValues;
    }
  }

  /*--------------------------------------------------------------------------
  
     ArrayReference methods
  
  --------------------------------------------------------------------------*/

  public int getLength()
  {
    return length;
  }

  public int getNrOfStoredValues()
  {
    return values.length;
  }

  public Value getValue(int index)
  {
    // Bounds are checked against the logical length, not the stored count: with length 10 and 3
    // stored values, index 5 is legal and index 10 throws.
    if(0 > index || length <= index) {
      throw new IndexOutOfBoundsException();
    }
    if(index < values.length) {
      return values[index];
    }
    else {
      // Components past the stored prefix exist in the array but were not captured.
      return UnknownValueImpl.getUnknownValue();
    }
  }

  /*--------------------------------------------------------------------------
  
     Resolvable methods
  
  --------------------------------------------------------------------------*/

  public void resolve(Map resolverMap)
  {
    // Only the stored prefix is resolved; components past it are never held as values.
    ResolveHelper.resolve(resolverMap,values);
  }
}
