package com.sap.vmc.core.internal.sharing.misc;

import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharedClosure;

/**
 * Helpers for shared closures.
 */
public class ClosureUtils {

    /**
     * Creates the closure; an object graph that cannot be shared is a programming error here, so
     * a {@link NotShareableException} is rethrown as an {@link IllegalArgumentException}.
     */
    public static void checkedCreate(SharedClosure closure, Object root) {
        try {
            closure.create(root);
        } catch (NotShareableException e) {
            // The original exception is kept as the cause so its trace is not lost.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Makes the object graph shared and returns it as mapped: the closure is only the vehicle, its
     * name is free again afterwards, while the mapped graph stays with its users.
     */
    public static Object makeShared(MappableSharedClosure closure, Object root) {
        checkedCreate(closure, root);
        // Mapping must happen before delete, while the closure still exists; afterwards its name
        // may be reused.
        Object shared = closure.map();
        closure.delete();
        return shared;
    }

    /** Maps the closure's current version (unpinning an outdated one first). */
    public static Object mapCurrent(MappableSharedClosure closure) {
        // Without the unpin, a pinned handle would keep returning the outdated version it first
        // saw.
        unpinOutdated(closure);
        return closure.map();
    }

    /** Copies the closure's current version (unpinning an outdated one first). */
    public static Object copyCurrent(SharedClosure closure) {
        unpinOutdated(closure);
        return closure.copy();
    }

    private static void unpinOutdated(SharedClosure closure) {
        // An unpinned closure, or one pinned to the current version, is left as it is.
        if (closure.isPinned() && !closure.isCurrent()) {
            closure.unpin();
        }
    }
}
