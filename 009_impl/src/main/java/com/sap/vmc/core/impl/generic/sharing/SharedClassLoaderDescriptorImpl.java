/*
 * Describes a shared class loader in one of two modes. When built around a SharedClassLoaderImpl,
 * it derives domain, name, parents and URLs from that loader on first request and keeps them in
 * its fields. When built from a URLClassLoader with a given name, it fixes all four at
 * construction, uses the root sharing domain and leaves the wrapped loader null. Lifecycle calls
 * go to the wrapped loader; without one, disable and releaseResources throw
 * IllegalArgumentException and the status queries return false.
 */
package com.sap.vmc.core.impl.generic.sharing;

import com.sap.vmc.core.sharing.SharedClassLoaderDescriptor;
import com.sap.vmc.core.sharing.SharingDomain;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Implementation class for SharedClassLoaderDescriptor.
 */
public class SharedClassLoaderDescriptorImpl extends SharedClassLoaderDescriptor {

    /**
     * Null only for descriptors built from a URLClassLoader; every lifecycle method checks this
     * before delegating.
     */
    private SharedClassLoaderImpl loaderImpl;

    /**
     * Caches filled either by the URLClassLoader constructor or lazily by the getters; null means
     * not yet derived.
     */
    private SharingDomain domain;
    private String name;
    private ClassLoader[] parents;
    private URL[] urls;

    SharedClassLoaderDescriptorImpl(SharedClassLoaderImpl loaderImpl) {
        this.loaderImpl = loaderImpl;
    }

    SharedClassLoaderDescriptorImpl(URLClassLoader urlClassLoader, String name) {
        this.domain = SharingDomain.getRootSharingDomain();
        this.name = name;
        // The URL loader's single parent becomes a one-element parents array.
        this.parents = new ClassLoader[] {
            urlClassLoader.getParent()
        };
        this.urls = urlClassLoader.getURLs();
    }

    public SharingDomain getDomain() {
        if (this.domain != null) {
            return this.domain;
        }
        
        String fullName = this.loaderImpl.getName();
        // The full name is the domain's full name, a slash, "L_" and the encoded loader name. A
        // last slash at index 0, as in "/L_x", selects the root domain, while "/a/L_x" drops the
        // leading slash and looks up "a" under the root.
        int lastSlashPos = fullName.lastIndexOf('/'); 
        this.domain = (lastSlashPos == 0)? SharingDomain.getRootSharingDomain(): SharingDomain.getRootSharingDomain().
            getSharingDomain(fullName.substring(1, lastSlashPos));
        
        return this.domain;
    }
    
    public String getName() {
        if (this.name != null) {
            return this.name;
        }
        
        String fullName = this.loaderImpl.getName();
        // For "/a/L_x" this yields "x", which is then decoded.
        int lastSlashPos = fullName.lastIndexOf('/'); 
        // skip the slash and the "L_" prefix
        this.name = SharingDomain.decode(fullName.substring(lastSlashPos + 3));
        
        return this.name;
    }

    public ClassLoader[] getParents() {
        if (this.parents != null) {
            return this.parents;
        }
        
        // Later calls return this same array without asking the loader again.
        this.parents = this.loaderImpl.getParents();
        return this.parents;
    }

    public URL[] getURLs() {
        if (this.urls != null) {
            return this.urls;
        }
        
        this.urls = this.loaderImpl.getURLs();
        return this.urls;
    }

    public void disable() {
        if (this.loaderImpl == null) {
            throw new IllegalArgumentException("system class loader cannot be disabled");
        }
        this.loaderImpl.disable();
    }
    
    public boolean isDisabled() {
        if (this.loaderImpl == null) {
            return false;
        }
        
        return this.loaderImpl.isDisabled();
    }
    
	/**
	 * Releases the resources of the shared class loader.
	 */
    public void releaseResources() {
        if (this.loaderImpl == null) {
            throw new IllegalArgumentException("resources of system class loader cannot be released");
        }
        
        this.loaderImpl.releaseResources();
    }
    
    /**
     * Checks if class loader has released resources.
     * @see SharedClassLoaderDescriptor#hasReleasedResources()
     */
    public boolean hasReleasedResources() {
        if (this.loaderImpl == null) {
            return false;
        }
        
        return this.loaderImpl.hasReleasedResources();
    }
    
    /**
     * Checks if class loader is obsolete.
     * @see SharedClassLoaderDescriptor#isObsolete()
     */
    public boolean isObsolete() {
        if (this.loaderImpl == null) {
            return false;
        }
        
        return this.loaderImpl.isObsolete();
    }
    
    /**
     * Disables shared class loader if it is obsolete.
     * 
     * @see SharedClassLoaderDescriptor#disableIfObsolete()
     */
    public boolean disableIfObsolete() {
        if (this.loaderImpl == null) {
            return false;
        }
        
        return this.loaderImpl.disableIfObsolete();
    }
}
