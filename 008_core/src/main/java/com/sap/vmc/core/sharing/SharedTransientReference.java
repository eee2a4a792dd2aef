package com.sap.vmc.core.sharing;

import com.sap.vmc.core.FactoryBase;

import java.io.Serializable;

/**
 * A reference from a shared closure to an object that is not stored with it: after the closure is
 * copied or mapped elsewhere, {@link #get()} gives null. The implementation is the variant's
 * <code>sharing.SharedTransientReferenceImpl</code> (see {@link FactoryBase}).
 */
public abstract class SharedTransientReference implements Serializable {

    static final long serialVersionUID = -1738620455573264217L;

    /** Returns the referenced object, or null. */
    public abstract Object get();

    /** Creates a reference to the given object. */
    public static SharedTransientReference newInstance(Object referent) {
        try {
            // Exceptions thrown by the implementation's constructor arrive wrapped in
            // InvocationTargetException and leave as IllegalStateException.
            return (SharedTransientReference) Factory.CONSTRUCTOR.newInstance(new Object[] { referent });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create a shared transient reference", e);
        }
    }

    private static class Factory extends FactoryBase {
        static final java.lang.reflect.Constructor CONSTRUCTOR = find();

        private static java.lang.reflect.Constructor find() {
            try {
                // Only a public constructor taking exactly Object is found. It is looked up once,
                // when Factory initializes on the first newInstance call.
                return findImplementation(SharedTransientReference.class).getConstructor(Object.class);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no implementation of shared transient references", e);
            }
        }
    }
}
