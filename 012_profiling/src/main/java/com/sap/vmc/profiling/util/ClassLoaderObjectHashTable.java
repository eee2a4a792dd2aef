package com.sap.vmc.profiling.util;

import com.sap.vmc.profiling.ClassLoaderObject;

/**
 * A table that holds ClassLoaderObjects and retrieves them through their unique id.
 */
public final class ClassLoaderObjectHashTable extends IdHashTable<ClassLoaderObject> {

  @Override
  long idOf(ClassLoaderObject object) {
    return object.getId();
  }

  /**
   * Retrieves the ClassLoaderObjects from the table as an array.
   */
  public ClassLoaderObject[] toArray() {
    // Holding the table's lock keeps an add() from landing between size() and the copy, which
    // would overflow the array sized here.
    synchronized (this) {
      return toArray(new ClassLoaderObject[size()]);
    }
  }

  /**
   * Retrieves a ClassLoaderObject from this table through its unique id, or null.
   */
  public ClassLoaderObject getClassLoaderObject(long id) {
    return get(id);
  }
}
