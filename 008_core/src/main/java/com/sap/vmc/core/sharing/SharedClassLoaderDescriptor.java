package com.sap.vmc.core.sharing;

import java.net.URL;

/**
 * Describes a shared class loader (see {@link SharingDomain#getSharedClassLoader}).
 */
public abstract class SharedClassLoaderDescriptor {

    public abstract SharingDomain getDomain();

    public abstract String getName();

    public abstract ClassLoader[] getParents();

    public abstract URL[] getURLs();

    /** Disables the loader: classes it defined can no longer be stored in new closures. */
    public abstract void disable();

    /**
     * Always true when isObsolete() is true, since obsolete means disabled and no longer used.
     */
    public abstract boolean isDisabled();

    public abstract void releaseResources();

    /** Tells whether the loader is disabled and no longer used. */
    public abstract boolean isObsolete();
}
