/*
 * Shared lock wrapper whose constructor resolves a native lock named with the domain's full name
 * plus "/X_" and the encoded lock name. It retries after a shared GC when shared memory is short,
 * and executeLocked hands the runnable to that native lock.
 */
package com.sap.vmc.core.impl.cvm.sharing;

import com.sap.vmc.core.sharing.OutOfSharedMemoryError;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;

public class SharedLockImpl extends SharedLock {
  private NativeSharedLockImpl nativeImpl;

  private SharedLockImpl(SharingDomainImpl domainImpl, String name) {

    super(domainImpl, name);

    String fullName = domainImpl.getFullName();
    StringBuffer buf = new StringBuffer(fullName.length() + name.length() + 3);
    buf.append(fullName);
    buf.append('/');
    buf.append("X_");
    buf.append(SharingDomain.encode(name));
    fullName = buf.toString();

    // Water marks are checked before the native lookup; then up to three attempts are made, two of
    // them after doGCAndWait, and the third failure throws.
    NativeSharedGarbageCollectorImpl.checkWaterMarks();

    int retry = 0;
    while (retry < 3) {

      try {
        nativeImpl = NativeSharedLockImpl.getNativeSharedLockImpl(fullName);
        return;
      } catch (NativeOutOfSharedMemoryError e) {
        if (retry < 2) {
          NativeSharedGarbageCollectorImpl.doGCAndWait();
          retry++;
          continue;
        }
        throw new OutOfSharedMemoryError(
            "not enough space to create shared lock");
      }
    }
  }

  static SharedLockImpl getSharedLock(SharingDomainImpl domainImpl, String name) {
    return new SharedLockImpl(domainImpl, name);
  }

  @Override
  public void executeLocked(Runnable r) {
    nativeImpl.executeLocked(r);
  }
}
