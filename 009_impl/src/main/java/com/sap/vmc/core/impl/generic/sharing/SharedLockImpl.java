/*
 * Hands out one lock object per domain and lock name, kept in a static map, and runs tasks under
 * that object's monitor, so tasks run through the same lock object never overlap.
 */
package com.sap.vmc.core.impl.generic.sharing;

import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.util.collection.WeakDataHashMap;

public class SharedLockImpl extends SharedLock {

  private static WeakDataHashMap lockTable = new WeakDataHashMap();

  private  SharedLockImpl(SharingDomainImpl domainImpl, String name) {
    super(domainImpl, name);
  }

  static synchronized SharedLockImpl getSharedLock(SharingDomainImpl domainImpl,
                                        String name) {

    // For domain full name "d" and lock name "a" the key is "d/X_a".
    String fullName = domainImpl.getFullName() + '/' + "X_" + name;

    SharedLockImpl lockImpl = (SharedLockImpl)lockTable.get(fullName);

    if (lockImpl != null) {
      return lockImpl;
    }

    lockImpl = new SharedLockImpl(domainImpl, name);
    lockTable.put(fullName,lockImpl);
    return lockImpl;
  }

  public void executeLocked(Runnable r) {

    // A null task is skipped rather than rejected.
    if (r == null) return;

    synchronized (this) {
      r.run();
    }
  }
    
}
