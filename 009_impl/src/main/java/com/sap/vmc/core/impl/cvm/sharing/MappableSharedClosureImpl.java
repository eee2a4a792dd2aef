/*
 * Mappable shared closure: a thin wrapper whose native closure lives under the domain's full name
 * followed by "/M_" and the encoded name. createLimited and estimateSize translate native errors
 * into the public exceptions, and creation is retried after a shared GC when memory is exhausted.
 * map, copy, delete and the state queries simply forward to the same native object.
 */
package com.sap.vmc.core.impl.cvm.sharing;

import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.OutOfSharedMemoryError;
import com.sap.vmc.core.sharing.ShareabilityProperties;
import com.sap.vmc.core.sharing.SharingDomain;

public class MappableSharedClosureImpl extends MappableSharedClosure {
  private NativeSharedClosureImpl nativeImpl;

  private MappableSharedClosureImpl(SharingDomainImpl domainImpl, String name) {

    super(domainImpl, name);

    String fullName = domainImpl.getFullName();
    // Room for the domain name, the name and three extra characters: '/', 'M' and '_'.
    StringBuffer buf = new StringBuffer(fullName.length() + name.length() + 3);
    buf.append(fullName);
    buf.append('/');
    buf.append("M_");
    buf.append(SharingDomain.encode(name));
    fullName = buf.toString();

    nativeImpl = new NativeSharedClosureImpl(fullName);
  }

  static MappableSharedClosureImpl getMappableSharedClosure(
      SharingDomainImpl domainImpl, String name) {
    return new MappableSharedClosureImpl(domainImpl, name);
  }

  public void create(Object root) throws NotShareableException {
    createLimited(root, 0, false);
  }

  public boolean createLimited(Object root, int maxSize, boolean avoidGC)
      throws NotShareableException {

    // avoidGC turns a true water-mark check into an early false return; otherwise the check still
    // runs but cannot stop creation.
    if (avoidGC) {
      if (NativeSharedGarbageCollectorImpl.checkWaterMarks(true)) {
        return false;
      }

    } else {
      NativeSharedGarbageCollectorImpl.checkWaterMarks(false);
    }

    int retry = 0;
    // The loop ends in success or a throw: retry values 0 and 1 lead to a GC and another attempt,
    // and retry 2 rethrows as OutOfSharedMemoryError.
    while (retry < 3) {

      try {
        // false selects the mappable flavour of native creation, matching the false passed by
        // estimateSize.
        return nativeImpl.createLimited(root, maxSize, avoidGC, false);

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
      // Uses the same flag as createLimited, so the estimate is made for the mappable form.
      return nativeImpl.estimateSize(root, false);
    } catch (NativeNotShareableException e) {
      throw new NotShareableException(new ShareabilityProperties(e.clazz,
          e.reasonCode));
    }
  }

  // Accessible via public API
  @Override
  public Object map() {
    return nativeImpl.map();
  }

  public Object copy() {
    return nativeImpl.copy();
  }

  // Accessible via public API
  @Override
  public void delete() {
    nativeImpl.delete();
  }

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
