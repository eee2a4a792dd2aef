package com.sap.vmc.core.sharing;

/**
 * A shared closure: an object graph stored under a name in a {@link SharingDomain}, visible to all
 * VMs. Creating a closure under a name replaces the one stored before; a closure object is
 * <em>pinned</em> to the version it created or read, until {@link #unpin()}.
 */
public abstract class SharedClosure {

    private final SharingDomain domain;
    /**
     * Final, so a closure object stays bound to one name; another name needs another closure
     * object.
     */
    private final String name;

    protected SharedClosure(SharingDomain domain, String name) {
        this.domain = domain;
        this.name = name;
    }

    /** Returns the domain of this closure. */
    public SharingDomain getDomain() {
        return domain;
    }

    /** Returns the name of this closure inside its domain. */
    public String getName() {
        return name;
    }

    /** Stores the closure of the given root object under this name. */
    public abstract void create(Object rootObject) throws NotShareableException;

    /** Returns a private copy of the stored object graph, or null when none is stored. */
    public abstract Object copy();

    /** Deletes the stored closure. */
    public abstract void delete();

    /** Tells whether the pinned version is still the one stored under this name. */
    public abstract boolean isCurrent();

    /** Returns the size of the stored closure, or -1 when none is stored. */
    public abstract int getSize();

    /**
     * Pinning starts when this object creates or reads a version and ends with unpin();
     * isCurrent() compares against that version.
     */
    public abstract boolean isPinned();

    public abstract void unpin();
}
