package com.sap.vmc.core.internal.sharing.ref;

import com.sap.vmc.core.FactoryBase;

/**
 * A named slot that all VMs see, holding a reference to an object in shared memory. A referent
 * handle stays valid until the slot is destroyed; then its methods give 0, null or false.
 * The implementation is the variant's <code>internal.sharing.ref.SharedReferent$BuilderImpl</code>
 * (see {@link FactoryBase}).
 */
public abstract class SharedReferent {

    protected SharedReferent() {
    }

    /** Creates a new referent with the given name. */
    public static SharedReferent create(String name) {
        // BUILDER is made on the first call here, not when SharedReferent loads. Without an
        // implementation, this first call throws ExceptionInInitializerError and later calls throw
        // NoClassDefFoundError.
        return Factory.BUILDER.create(name);
    }

    /** Returns the id of the referent, or 0 once it is destroyed. */
    public abstract long id();

    public abstract String name();

    /** Returns the referenced object. */
    public abstract Object get();

    /** Sets the referenced object; returns it. */
    public abstract Object set(Object object);

    /** Destroys the referent; false if it was destroyed already. */
    public abstract boolean destroy();

    public String toString() {
        // id() gives 0 once the referent is destroyed, so a destroyed referent shows id 0 here.
        return "SharedReferent[" + id() + "," + name() + "]";
    }

    /** Creates the referents of a variant. */
    protected static abstract class Builder {
        public abstract SharedReferent create(String name);
    }

    private static class Factory extends FactoryBase {
        static final Builder BUILDER = getInstance();

        static Builder getInstance() {
            try {
                return (Builder) createImplementation(Builder.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no implementation of shared referents", e);
            }
        }
    }
}
