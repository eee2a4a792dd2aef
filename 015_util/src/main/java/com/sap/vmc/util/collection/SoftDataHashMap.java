/*
 * Reuses the whole WeakDataHashMap machinery and only changes the reference type that
 * generateNewReference makes. Values stored through put or through the entry set's add are
 * therefore held softly, and the collector may keep them until memory runs low.
 */
package com.sap.vmc.util.collection;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

/**
 * Like WeakDataHashMap, but holds its values through soft references.
 *
 * @see java.lang.ref.SoftReference
 */
public class SoftDataHashMap extends WeakDataHashMap
{

    public SoftDataHashMap(int initialCapacity, float loadFactor)
    {
        super(initialCapacity, loadFactor);
    }

    public SoftDataHashMap(int initialCapacity)
    {
        super(initialCapacity);
    }

    public SoftDataHashMap()
    {
    }

    protected KeyedReferencer generateNewReference(Object key, Object value, ReferenceQueue rq)
    {
        return new KeyedSoftReference(key, value, rq);
    }

    /**
     * Holds the key strongly so that removeEmptyReferences can still find the map entry after the
     * value is collected.
     */
    private class KeyedSoftReference extends SoftReference implements KeyedReferencer
    {

        private Object key;

        public KeyedSoftReference(Object key, Object value, ReferenceQueue refQueue)
        {
            super(value, refQueue);
            this.key = key;
        }

        public Object getKey()
        {
            return key;
        }
    }
}
