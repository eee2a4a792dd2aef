package com.sap.vmc.cache.impl.util;

import java.util.Iterator;

/**
 * A set of keys kept in a shared closure (cf. {@link SharedKeyHashSet}). The changing methods
 * return the change of the closure's size.
 */
public interface SharedKeySet {

   /**
    * Returns the number of entries in this set.
    */
   public int count();

   /**
    * Not the same as count(), which is the number of entries.
    */
   public int size();

   public boolean isEmpty();

   public int add(String key);

   public boolean contains(String key);

   public int remove(String key);

   public Iterator iterator();

   /**
    * Deletes the set with its shared closure.
    */
   public int delete();
}
