package com.sap.vmc.core.impl.generic.sharing;

import com.sap.vmc.core.sharing.CopyOnlySharedClosure;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.SharedClassLoaderDescriptor;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
  *  A SharingDomainImpl implements a domain of the "shared closures" mechanism.
  *  <br>
  *  Nested domains are created via {@link #getSharingDomain(String)}; shared
  *  closures, locks and shared class loaders are obtained from the domain.
  */ 
public class SharingDomainImpl extends SharingDomain {

  /**
    * Create SharingDomainImpl with default arguments.
    */
  public SharingDomainImpl() {
  }

  /**
    * Create a SharingDomainImpl with the given parameters.
    * @param enclosingDomain enclosing SharingDomain
    * @param name name of created sharing domain
    */
  private SharingDomainImpl(SharingDomain enclosingDomain, String name) {
    super(enclosingDomain, name);
  }

  public SharingDomain getSharingDomain(String name) {
    // A new instance every call; two calls with the same name give different but equally named
    // domains.
    return new SharingDomainImpl(this, name);
  }

  public MappableSharedClosure getMappableSharedClosure(String name) {
    return MappableSharedClosureImpl.getMappableSharedClosure(this, name);
  }

  public Set<MappableSharedClosure> mappableSharedClosures() {
    // The closures stored now in this domain; the set does not follow later changes.
    Set<MappableSharedClosure> closures = new HashSet<MappableSharedClosure>();
    String prefix = getFullName() + '/' + "M_";
    String[] names = SharedClosureImpl.findNamesByPrefix(prefix);
    for (int i = 0; i < names.length; i++)
      closures.add(getMappableSharedClosure(names[i].substring(prefix.length())));
    return closures;
  }

  public CopyOnlySharedClosure getCopyOnlySharedClosure(String name) {
    return CopyOnlySharedClosureImpl.getCopyOnlySharedClosure(this, name);
  }

  public Set<CopyOnlySharedClosure> copyOnlySharedClosures() {
    // A snapshot, like the mappable variant.
    Set<CopyOnlySharedClosure> closures = new HashSet<CopyOnlySharedClosure>();
    String prefix = getFullName() + '/' + "C_";
    String[] names = SharedClosureImpl.findNamesByPrefix(prefix);
    for (int i = 0; i < names.length; i++)
      closures.add(getCopyOnlySharedClosure(names[i].substring(prefix.length())));
    return closures;
  }

  public String[] sharedClosureNames() {
    // Always throws; there is no listing of closure names.
    throw new InternalError("Method sharedClosureNames not implemented yet");
  }

  public boolean containsSharedClosureName(String name) {
    // Always throws; lookups by name must go through the getters instead.
    throw new InternalError("Method containsSharedClosureName not implemented yet");
  }

  public long deleteSharedClosures() {
    // Always throws; closures have to be deleted one by one.
    throw new InternalError("Method deleteSharedClosures not implemented yet");
  }

  public SharedLock getSharedLock(String name) {
    // The same lock instance is returned for the same domain full name and lock name while it is
    // still referenced.
    return SharedLockImpl.getSharedLock(this, name);
  }

  /**
    * Returns a shared class loader with the specified name.
    *
    * @param parents parents
    * @param urls URLs
    * @param  name extern name of shared class loader
    */
  public ClassLoader getSharedClassLoader(ClassLoader[] parents, URL[] urls, String name) {
    // Forwards this domain so the factory can scope the loader to it.
    return SharedClassLoaderFactoryImpl.getSharedClassLoader(this, parents, urls, name);
  }

  /**
    * Returns shared class loader descriptions.
    * @param loader shared class loader
    * @return descriptors for shared class loader
    */
  protected SharedClassLoaderDescriptor getSharedClassLoaderDescriptorFromDomain(ClassLoader loader) {
    // Depends only on the loader; this domain is not passed on.
    return SharedClassLoaderFactoryImpl.getSharedClassLoaderDescriptor(loader);
  }
}
