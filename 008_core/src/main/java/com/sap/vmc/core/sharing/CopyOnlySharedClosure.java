package com.sap.vmc.core.sharing;

/**
 * A shared closure that can only be read by {@link #copy()}.
 */
public abstract class CopyOnlySharedClosure extends SharedClosure {

    protected CopyOnlySharedClosure(SharingDomain domain, String name) {
        super(domain, name);
    }
}
