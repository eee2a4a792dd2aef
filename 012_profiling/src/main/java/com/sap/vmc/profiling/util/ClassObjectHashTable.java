package com.sap.vmc.profiling.util;

import com.sap.vmc.profiling.ClassObject;

/**
 * A table that holds ClassObjects and retrieves them through their unique id.
 */
public final class ClassObjectHashTable extends IdHashTable<ClassObject> {

  @Override
  long idOf(ClassObject object) {
    return object.getId();
  }

  /**
   * Retrieves the ClassObjects from the table as an array.
   */
  public ClassObject[] toArray() {
    // The lock keeps the table from growing between size() and the copy into the array of that
    // size.
    synchronized (this) {
      return toArray(new ClassObject[size()]);
    }
  }

  /**
   * Retrieves a ClassObject from this table through its unique id, or null.
   */
  public ClassObject getClassObject(long id) {
    return get(id);
  }
}
