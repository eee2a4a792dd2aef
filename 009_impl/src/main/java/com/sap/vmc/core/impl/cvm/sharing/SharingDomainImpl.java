/*
 * Sharing-domain implementation that hands out closure, lock and class-loader wrappers bound to
 * this domain. It answers name queries by prefix searches over native shared closures, and each
 * getter builds a new wrapper object per call. Closure names are laid out as the domain's full
 * name, a slash, a two-character kind prefix ("M_" or "C_") and the encoded name. The set views
 * and name helpers reverse that layout by cutting after the last slash and the prefix.
 */
package com.sap.vmc.core.impl.cvm.sharing;

import com.sap.vmc.core.sharing.CopyOnlySharedClosure;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.SharedClassLoaderDescriptor;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;

import java.net.URL;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

public class SharingDomainImpl extends SharingDomain {

  public SharingDomainImpl() {
    super();
  }

  private SharingDomainImpl(SharingDomain enclosingDomain, String name) {
    super(enclosingDomain, name);
  }

  // *****************************************************
  // SharingDomain public API
  // *****************************************************
  @Override
  public SharingDomain getSharingDomain(String name) {
    // A new sub-domain object is created on each call; nothing is cached here.
    return new SharingDomainImpl(this, name);
  }

  @Override
  public MappableSharedClosure getMappableSharedClosure(String name) {
    return MappableSharedClosureImpl.getMappableSharedClosure(this, name);
  }

  public Set<MappableSharedClosure> mappableSharedClosures() {
    // Names are fetched once, when the set is built, so the returned set is a fixed snapshot and
    // does not see closures created later.
    final String names[] = NativeSharedClosureImpl.findNamesByPrefix(getFullName()
        + "/M_");

    return new AbstractSet<MappableSharedClosure>() {
      public Iterator<MappableSharedClosure> iterator() {
        return new Iterator<MappableSharedClosure>() {
          private int idx = 0;

          public boolean hasNext() {
            return idx < names.length;
          }

          public MappableSharedClosure next() {
            String fullName = names[idx++];
            // Drops everything up to the last '/' plus the "M_" prefix, decodes the rest and wraps
            // it again, so the native name "/d/M_abc" yields a closure for the decoded "abc".
            String name = fullName.substring(fullName.lastIndexOf('/') + 3);
            name = SharingDomain.decode(name);
            return getMappableSharedClosure(name);
          }

          public void remove() {
            throw new UnsupportedOperationException();
          }
        };
      }

      public int size() {
        return names.length;
      }
    };
  }

  public CopyOnlySharedClosure getCopyOnlySharedClosure(String name) {
    return CopyOnlySharedClosureImpl.getCopyOnlySharedClosure(this, name);
  }

  public Set<CopyOnlySharedClosure> copyOnlySharedClosures() {
    // Same snapshot approach as mappableSharedClosures, but over the "C_" prefix.
    final String names[] = NativeSharedClosureImpl.findNamesByPrefix(getFullName()
        + "/C_");

    return new AbstractSet<CopyOnlySharedClosure>() {
      public Iterator<CopyOnlySharedClosure> iterator() {
        return new Iterator<CopyOnlySharedClosure>() {
          private int idx = 0;

          public boolean hasNext() {
            return idx < names.length;
          }

          public CopyOnlySharedClosure next() {
            String fullName = names[idx++];
            String name = fullName.substring(fullName.lastIndexOf('/') + 3);
            name = SharingDomain.decode(name);
            return getCopyOnlySharedClosure(name);
          }

          public void remove() {
            throw new UnsupportedOperationException();
          }
        };
      }

      public int size() {
        return names.length;
      }
    };
  }

  public String[] sharedClosureNames() {
    String fullName = getFullName();
    // Adds a trailing slash unless the full name already ends in one, so the separator is never
    // doubled.
    if (fullName.lastIndexOf('/') != fullName.length() - 1) {
      fullName += '/';
    }
    String closures[] = NativeSharedClosureImpl.findNamesByPrefix(fullName, false);
    String names[] = new String[closures.length];
    for (int i = 0; i < closures.length; ++i) {
      // search for the last index of "/M_"
      int index = closures[i].lastIndexOf("/M_");
      // Example: "/d/M_abc" gives index 2 and the name "abc"; a name with neither prefix keeps
      // index -3, so substring(0) returns it whole. Unlike the set views, these names are not
      // decoded.
      if (index < 0) {
        // Not found - try for /C_
        index = closures[i].lastIndexOf("/C_");
        if (index < 0) {
          // Not found - default back by 3.
          index = -3;
        }
      }
      // use the found index to strip the (closure prefix)/name
      names[i] = closures[i].substring(index + 3);
    }
    return names;
  }

  public boolean containsSharedClosureName(String name) {

    if (name == null) {
      throw new IllegalArgumentException("Argument 'name' is null");
    }

    String fullName = getFullName();
    if (fullName.lastIndexOf('/') != fullName.length() - 1) {
      fullName += '/';
    }

    // Tries the copy-only form first, then the mappable one; a negative native size means no
    // active closure has that name, and the name is appended as given.
    String closureName = fullName + "C_" + name;
    long size = NativeSharedClosureImpl.getSizeOfActiveSC(closureName);
    if (size < 0) {
      closureName = fullName + "M_" + name;
      size = NativeSharedClosureImpl.getSizeOfActiveSC(closureName);
    }
    return size >= 0;
  }

  public long deleteSharedClosures() {
    String fullName = getFullName();
    if (fullName.lastIndexOf('/') != fullName.length() - 1) {
      fullName += '/';
    }

    // Deletes every native closure under this domain's prefix and returns the native call's value
    // unchanged.
    long result = NativeSharedClosureImpl.deleteNamesByPrefix(fullName);
    return result;
  }

  @Override
  public SharedLock getSharedLock(String name) {
    return SharedLockImpl.getSharedLock(this, name);
  }

  /* Class Loader API */
  public ClassLoader getSharedClassLoader(ClassLoader[] parents, URL[] urls,
      String name) {
    // Loader creation and descriptor lookup both delegate to SharedClassLoaderFactoryImpl, and
    // creation passes this domain along.
    return SharedClassLoaderFactoryImpl.getSharedClassLoader(this, parents,
        urls, name);
  }
  
  protected SharedClassLoaderDescriptor getSharedClassLoaderDescriptorFromDomain(ClassLoader loader) {
      return SharedClassLoaderFactoryImpl.getSharedClassLoaderDescriptor(loader);
  }
  
}
