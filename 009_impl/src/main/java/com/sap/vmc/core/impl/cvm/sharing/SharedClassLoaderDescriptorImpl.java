/*
 * Descriptor view of a native shared class loader that derives its domain and name from the
 * loader's native full name. It caches these, together with the parents and URLs, on first use.
 * Disabling and resource release are refused for the system class loader; the other state queries
 * go straight to native code.
 */
package com.sap.vmc.core.impl.cvm.sharing;

import com.sap.vmc.core.sharing.SharedClassLoaderDescriptor;
import com.sap.vmc.core.sharing.SharingDomain;

import java.net.URL;

public class SharedClassLoaderDescriptorImpl extends
    SharedClassLoaderDescriptor {
  private NativeSharedClassLoaderImpl nativeLoader;
  private SharingDomain domain;
  private String name;
  private ClassLoader parents[];
  private URL urls[];

  SharedClassLoaderDescriptorImpl(NativeSharedClassLoaderImpl nativeLoader) {
    this.nativeLoader = nativeLoader;
  }

  public SharingDomain getDomain() {
    if (domain != null) {
      return domain;
    }
    String fullName = nativeLoader.getName();
    // Example: "/a/b/Q_x" gives lastSlashPos 4 and domain path "a/b", which is resolved from the
    // root; a slash at index 0 means the root domain itself.
    int lastSlashPos = fullName.lastIndexOf('/');

    domain = (lastSlashPos == 0) ? SharingDomain.getRootSharingDomain()
        : SharingDomain.getRootSharingDomain().getSharingDomain(
            fullName.substring(1, lastSlashPos));
    return domain;
  }

  public String getName() {
    if (name != null) {
      return name;
    }
    String fullName = nativeLoader.getName();
    int lastSlashPos = fullName.lastIndexOf('/');
    // Skips the slash and a two-character prefix; for example, "/a/Q_x" decodes "x".
    name = SharingDomain.decode(fullName.substring(lastSlashPos + 3));
    return name;
  }

  public ClassLoader[] getParents() {
    if (parents != null) {
      return parents;
    }
    // The cached array is returned on every later call, so changes a caller makes to it are seen
    // by later callers.
    parents = nativeLoader.getParents();
    return parents;
  }

  public URL[] getURLs() {
    if (urls != null) {
      return urls;
    }
    urls = nativeLoader.getURLs();
    return urls;
  }

  public void disable() {
    if (nativeLoader == ClassLoader.getSystemClassLoader()) {
      throw new IllegalArgumentException("system class loader cannot be disabled");
    }

    nativeLoader.disable();
  }

  public boolean isDisabled() {
    return nativeLoader.isDisabled();
  }

  public void releaseResources() {
    if (nativeLoader == ClassLoader.getSystemClassLoader()) {
      throw new IllegalArgumentException("resources of system class loader cannot be released");
    }

    nativeLoader.releaseResources();
  }

  public boolean hasReleasedResources() {
    return nativeLoader.hasReleasedResources();
  }

  public boolean isObsolete() {
    return nativeLoader.isObsolete();
  }

  public boolean disableIfObsolete() {
    return nativeLoader.disableIfObsolete();
  }
}
