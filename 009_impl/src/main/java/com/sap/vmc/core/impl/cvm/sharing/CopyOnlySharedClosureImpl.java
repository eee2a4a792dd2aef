/*
 * Copy-only shared closure backed by a native closure named with the domain's full name, then
 * "/C_", then the encoded closure name. Creation checks shared-memory water marks first and then
 * calls native code. Native unshareable errors become NotShareableException, and the call retries
 * after a shared GC when memory runs out. Every other operation forwards straight to the native
 * closure.
 */
package com.sap.vmc.core.impl.cvm.sharing;

import com.sap.vmc.core.sharing.CopyOnlySharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.OutOfSharedMemoryError;
import com.sap.vmc.core.sharing.ShareabilityProperties;
import com.sap.vmc.core.sharing.SharingDomain;

public class CopyOnlySharedClosureImpl extends CopyOnlySharedClosure {
  private NativeSharedClosureImpl nativeImpl;

  private CopyOnlySharedClosureImpl(SharingDomainImpl domainImpl, String name) {

    super(domainImpl, name);

    String fullName = domainImpl.getFullName();
    // The capacity counts the '/' and the two-character "C_" prefix; an encoded name longer than
    // the raw one just makes the buffer grow.
    StringBuffer buf = new StringBuffer(fullName.length() + name.length() + 3);
    buf.append(fullName);
    buf.append('/');
    buf.append("C_");
    buf.append(SharingDomain.encode(name));
    fullName = buf.toString();

    nativeImpl = new NativeSharedClosureImpl(fullName);
  }

  static CopyOnlySharedClosureImpl getCopyOnlySharedClosure(
      SharingDomainImpl domainImpl, String name) {
    return new CopyOnlySharedClosureImpl(domainImpl, name);
  }

  public void create(Object root) throws NotShareableException {
    createLimited(root, 0, false);
  }

  public boolean createLimited(Object root, int maxSize, boolean avoidGC)
      throws NotShareableException {

    // With avoidGC, a true water-mark check makes the call return false before any native work;
    // without it, the check still runs but its result is ignored.
    if (avoidGC) {
      if (NativeSharedGarbageCollectorImpl.checkWaterMarks(true)) {
        return false;
      }

    } else {
      NativeSharedGarbageCollectorImpl.checkWaterMarks(false);
    }

    int retry = 0;
    // At most three native attempts are made: out-of-memory on the first two triggers doGCAndWait,
    // and on the third it becomes OutOfSharedMemoryError.
    while (retry < 3) {

      try {
        // The final true selects the copy-only form of native creation; MappableSharedClosureImpl
        // passes false here.
        return nativeImpl.createLimited(root, maxSize, avoidGC, true);

      } catch (NativeNotShareableException e) {
        throw new NotShareableException(new ShareabilityProperties(e.clazz,
            e.reasonCode));

      } catch (NativeOutOfSharedMemoryError e) {
        if (retry < 2) {
          NativeSharedGarbageCollectorImpl.doGCAndWait();
          retry++;
          continue;
        }
        throw new OutOfSharedMemoryError(
            "not enough space to create shared closure");
      }
    }
    return false;
  }

  public long estimateSize(Object root) throws NotShareableException {
    try {
      return nativeImpl.estimateSize(root, true);
    } catch (NativeNotShareableException e) {
      throw new NotShareableException(new ShareabilityProperties(e.clazz,
          e.reasonCode));
    }
  }

  public Object copy() {
    return nativeImpl.copy();
  }

  public void delete() {
    nativeImpl.delete();
  }

  // Accessible via public API
  public boolean isCurrent() {
    return nativeImpl.isCurrent();
  }

  // Accessible via public API
  public int getSize() {
    return nativeImpl.getSize();
  }

  // Accessible via public API
  public boolean isPinned() {
    return nativeImpl.isPinned();
  }

  // Accessible via public API
  public void unpin() {
    nativeImpl.unpin();
  }

  public int getVersion() {
    return nativeImpl.getVersion();
  }
}
