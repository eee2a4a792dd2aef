package com.sap.vmc.util.collection;

import java.util.Collection;

/**
 * Is told about the keys a map dropped on its own, e.g. because their referents were collected.
 */
public interface KeyRemovedListener
{
    /**
     * @param keys the keys that were removed
     */
    public void removedKeys(Collection keys);
}
