package com.sap.vmc.core.sharing;

/**
 * A shared closure that can also be mapped: read in place, without a private copy. A mapped object
 * graph must not be changed.
 */
public abstract class MappableSharedClosure extends SharedClosure {

    /**
     * Domain and name are kept by SharedClosure; map() and copy() both read what is stored under
     * that name.
     */
    protected MappableSharedClosure(SharingDomain domain, String name) {
        super(domain, name);
    }

    /** Returns the stored object graph, or null when none is stored. */
    public abstract Object map();

    /** Returns the version of the stored closure: 1 for the first closure stored under its name. */
    public abstract int getVersion();
}
