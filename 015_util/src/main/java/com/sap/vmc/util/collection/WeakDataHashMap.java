/*
 * Maps keys to values that are held only through reference objects stored in a HashMap, so a value
 * can disappear once nothing else refers to it strongly. Each reference is registered with
 * refQueue and carries its key. removeEmptyReferences drains the queue, deletes those keys from
 * dataHolder and hands the batch of keys to every KeyRemovedListener. put, remove, containsKey and
 * the entry-set iterator drain the queue first, while get does not. The entry set wraps the raw
 * entries in MapEntry objects, which capture the value strongly when they are created, and it
 * skips entries whose value is already gone.
 */
package com.sap.vmc.util.collection;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * This map keeps its values through WeakReferences held in a HashMap under the map keys.
 * <p>
 * As long as a value is strongly referenced elsewhere, get returns it.
 *
 * @see java.lang.ref.WeakReference
 */
public class WeakDataHashMap extends AbstractMap
{

    /**
     * Maps each key to its KeyedReferencer, or to null when put was given a null value.
     */
    protected Map dataHolder;

    protected ReferenceQueue refQueue;

    /**
     * Created lazily by entrySet and then reused.
     */
    protected Set wrappingEntrySet;

    /**
     * Receives each non-empty set of keys that were removed because their values were collected;
     * explicit remove calls do not notify it.
     */
    private Set keyRemovedListeners;


    public WeakDataHashMap(int initialCapacity, float loadFactor)
    {
        dataHolder = new HashMap(initialCapacity, loadFactor);
        this.keyRemovedListeners = new HashSet();
        // Creates refQueue, with which every reference made by generateNewReference is registered.
        initialize();
    }

    public WeakDataHashMap(int initialCapacity)
    {
        dataHolder = new HashMap(initialCapacity);
        this.keyRemovedListeners = new HashSet();
        initialize();
    }

    public WeakDataHashMap()
    {
        dataHolder = new HashMap();
        this.keyRemovedListeners = new HashSet();
        initialize();
    }

    public void addKeyRemovedListener(KeyRemovedListener listener)
    {
        this.keyRemovedListeners.add(listener);
    }

    public Set entrySet()
    {
        if (wrappingEntrySet == null)
        {
            wrappingEntrySet = new WrappingEntrySet();
        }
        return wrappingEntrySet;
    }

    public boolean containsKey(Object key)
    {
        // Draining first keeps keys whose collected references are already enqueued from being
        // reported. A key that was put with a null value still counts as present.
        removeEmptyReferences();
        return dataHolder.containsKey(key);
    }

    public Object get(Object key)
    {
        // Does not drain the queue; a cleared reference yields null just as a missing key does.
        KeyedReferencer ref = (KeyedReferencer)dataHolder.get(key);

        return (ref == null)
               ? null
               : ref.get();
    }

    public Object put(Object key, Object value)
    {
        removeEmptyReferences();

        // A null value stores null instead of a reference, so the key stays present with value
        // null. Any old reference is unwrapped for the return value, which may already be null.
        KeyedReferencer ref = (KeyedReferencer)dataHolder.put(key, (value == null)
                                                                   ? null
                                                                   : generateNewReference(key, value, refQueue));
        return (ref == null)
               ? null
               : ref.get();
    }

    public Object remove(Object key)
    {
        removeEmptyReferences();

        // Returns the previous value, or null if the key was missing or its value was already
        // collected.
        KeyedReferencer ref = (KeyedReferencer)dataHolder.remove(key);
        return (ref == null)
               ? null
               : ref.get();
    }

    protected KeyedReferencer generateNewReference(Object key, Object value, ReferenceQueue rq)
    {
        return new KeyedWeakReference(key, value, rq);
    }


    private void initialize()
    {
        this.refQueue = new ReferenceQueue();
    }

    protected void removeEmptyReferences()
    {
        // Keys are gathered first so that listeners get one set per drain, and are called only
        // when at least one key was removed.
        HashSet removed = new HashSet();
        KeyedReferencer ref;
        // poll does not block, so the loop ends once the queue holds no more cleared references.
        while ((ref = (KeyedReferencer)refQueue.poll()) != null)
        {
            Object key = ref.getKey();
            dataHolder.remove(key);
            removed.add(key);
        }

        if (removed.size() > 0)
        {
            Iterator listeners = keyRemovedListeners.iterator();
            while (listeners.hasNext())
            {
                ((KeyRemovedListener)listeners.next()).removedKeys(removed);
            }
        }
    }


    /**
     * Common view of the weak and soft reference classes: get returns the value, or null once
     * cleared, and getKey returns the map key the reference was stored under.
     */
    protected static interface KeyedReferencer
    {
        Object getKey();

        Object get();

    }

    private class KeyedWeakReference extends WeakReference implements KeyedReferencer
    {
        private Object key;

        public KeyedWeakReference(Object key, Object value, ReferenceQueue refQueue)
        {
            super(value, refQueue);
            this.key = key;
        }

        public Object getKey()
        {
            return this.key;
        }
    }

    private class MapEntry implements Map.Entry
    {
        private Map.Entry entry;

        private Object value;

        protected MapEntry(Map.Entry entry)
        {
            this.entry = entry;
            // Reads the value once and keeps it strongly, so the value cannot be collected while
            // this entry is held and getValue stays stable.
            KeyedReferencer ref = (KeyedReferencer)entry.getValue();
            this.value = (ref == null)
                         ? null
                         : ref.get();
        }


        public Object getKey()
        {
            return entry.getKey();
        }

        public Object getValue()
        {
            return value;
        }

        public Object setValue(Object value)
        {
            Object oldValue = getValue();
            if (value == null)
            {
                entry.setValue(this.value = null);
            }
            else
            {
                // Wraps the new value in a KeyedWeakReference tied to refQueue and also keeps it
                // strongly in this entry.
                entry.setValue(new KeyedWeakReference(entry.getKey(), value, refQueue));
                this.value = value;
            }
            return oldValue;
        }

        public boolean equals(Object o)
        {
            if (o == null)
            {
                return false;
            }

            if (o == this)
            {
                return true;
            }

            // Only other MapEntry instances can be equal; keys and captured values are compared
            // with null-safe equals.
            if (o.getClass().equals(getClass()))
            {
                MapEntry otherEntry = (MapEntry)o;
                Object myKey = entry.getKey();
                Object otherKey = otherEntry.getKey();

                return (((myKey == null) && (otherKey == null)) || ((myKey != null) && myKey.equals(otherKey))) && (((value == null) && (otherEntry.value == null)) || ((value != null) && value.equals(otherEntry.value)));
            }

            return false;
        }

        public int hashCode()
        {
            Object myKey = entry.getKey();
            // XOR of the key and value hashes, with 0 for null, as the Map.Entry contract defines.
            return ((myKey == null)
                    ? 0
                    : myKey.hashCode()) ^ ((value == null)
                                           ? 0
                                           : value.hashCode());
        }

        public String toString()
        {
            return "" + entry.getKey() + '=' + value;
        }
    }

    private class WrappingEntrySet extends AbstractSet
    {
        WrappingEntrySet()
        {
        }

        public int size()
        {
            // Counts by iterating, so size skips collected values, costs time proportional to the
            // map, and drains the queue through iterator.
            int size = 0;
            Iterator it = iterator();
            while (it.hasNext())
            {
                size++;
                it.next();
            }

            return size;
        }

        public Iterator iterator()
        {
            // Drains the queue once when the iterator is created; values collected after that are
            // filtered out in hasNext.
            removeEmptyReferences();

            return new Iterator()
            {
                Iterator internalIterator = dataHolder.entrySet().iterator();

                // Entry found ahead by hasNext and not yet returned by next, or null when none is
                // pending.
                MapEntry nextMapEntry;

                public void remove()
                {
                    // Delegates to the HashMap entry iterator, which removes the entry it last
                    // read.
                    internalIterator.remove();
                }

                public boolean hasNext()
                {
                    if (nextMapEntry != null)
                    {
                        return true;
                    }

                    while (internalIterator.hasNext())
                    {
                        Map.Entry mapEntry = (Map.Entry)internalIterator.next();
                        KeyedReferencer nextRef = (KeyedReferencer)mapEntry.getValue();
                        // MapEntry is built before the check, which captures the value strongly,
                        // so a value seen as live cannot vanish before next returns it. Null
                        // references from a null put are returned with value null, and collected
                        // values are skipped.
                        nextMapEntry = new MapEntry(mapEntry);
                        if ((nextRef == null) || (nextRef.get() != null))
                        {
                            return true;
                        }
                        nextMapEntry = null;
                    }

                    return false;
                }

                public Object next()
                {

                    // next also works without a prior hasNext, because it runs hasNext to find the
                    // next entry.
                    if ((nextMapEntry == null) && !hasNext())
                    {
                        throw new NoSuchElementException();
                    }

                    Object result = nextMapEntry;
                    nextMapEntry = null;
                    return result;
                }
            };
        }

        public void clear()
        {
            // Clears the backing HashMap directly, without notifying the listeners.
            dataHolder.clear();
        }

        public boolean add(Object o)
        {
            if (o instanceof Map.Entry)
            {
                Map.Entry entry = (Map.Entry)o;
                // The value is wrapped through generateNewReference, so a subclass's reference
                // type applies. The method returns true when there was no previous reference or
                // the previous value was a different object.
                KeyedReferencer ref = (KeyedReferencer)dataHolder.put(entry.getKey(), generateNewReference(entry.getKey(),
                                                                                                           entry.getValue(),
                                                                                                           refQueue));
                return (ref == null) || (ref.get() != entry.getValue());
            }

            throw new IllegalArgumentException("Only instance of java.util.Map.Entry allowed to be added");
        }
    }
}
