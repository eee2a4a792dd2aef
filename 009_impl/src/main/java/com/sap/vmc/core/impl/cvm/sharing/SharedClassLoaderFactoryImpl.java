package com.sap.vmc.core.impl.cvm.sharing;

import com.sap.vmc.core.sharing.OutOfSharedMemoryError;
import com.sap.vmc.core.sharing.SharedClassLoaderDescriptor;
import com.sap.vmc.core.sharing.SharingDomain;

import java.net.URL;

/**
 * Shared class loaders of the VM, stored natively under "<domain>/L_<encoded name>"; the VM hands
 * out the loader of a name, parents and URLs that exists, else creates it.
 */
class SharedClassLoaderFactoryImpl {

  static ClassLoader getSharedClassLoader(SharingDomainImpl domain, ClassLoader[] parents,
      URL[] urls, String name) {
    // The arguments are checked before the name is built or shared memory is touched. An empty
    // parents array is refused.
    if (name == null) {
      throw new IllegalArgumentException("Invalid name: '<null>'");
    }
    if (parents == null) {
      throw new NullPointerException("parents must not be null");
    }
    if (parents.length == 0) {
      throw new IllegalArgumentException("must have at least one parent class loader");
    }
    if (urls == null) {
      throw new NullPointerException("urls must not be null");
    }
    String fullName = domain.getFullName() + '/' + "L_" + SharingDomain.encode(name);

    // Like closures and locks: watermarks first, then up to two GC-and-retry rounds.
    NativeSharedGarbageCollectorImpl.checkWaterMarks();
    // After the first and second failure a GC runs and the call is repeated. The third failure
    // (retry 2) throws OutOfSharedMemoryError, so there are at most three attempts and two GCs.
    for (int retry = 0;; retry++) {
      try {
        return NativeSharedClassLoaderImpl.getNativeSharedClassLoaderImpl(fullName, parents, urls);
      } catch (NativeOutOfSharedMemoryError e) {
        if (retry == 2) {
          throw new OutOfSharedMemoryError("not enough space to create shared class loader");
        }
        NativeSharedGarbageCollectorImpl.doGCAndWait();
      }
    }
  }

  static SharedClassLoaderDescriptor getSharedClassLoaderDescriptor(ClassLoader loader) {
    // Any other loader, and null, gives null.
    if (!(loader instanceof NativeSharedClassLoaderImpl)) {
      return null;
    }
    return new SharedClassLoaderDescriptorImpl((NativeSharedClassLoaderImpl) loader);
  }
}
