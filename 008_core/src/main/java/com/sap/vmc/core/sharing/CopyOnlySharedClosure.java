package com.sap.vmc.core.sharing;

/**
 * A shared closure that can only be read by {@link #copy()}.
 */
public abstract class CopyOnlySharedClosure extends SharedClosure {

    /**
     * Domain and name are kept by SharedClosure and never change for this object.
     */
    protected CopyOnlySharedClosure(SharingDomain domain, String name) {
        super(domain, name);
    }

    /**
     * Like {@link #create(Object)}, but stores nothing and returns false when the closure would be
     * larger than <code>maximumSize</code> bytes (0: no limit).
     */
    public abstract boolean createLimited(Object rootObject, int maximumSize, boolean avoidGC)
        throws NotShareableException;
}
