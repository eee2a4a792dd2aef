/*
 * Stores distinct non-null objects in insertion order in a plain array and finds duplicates with a
 * linear equals scan, so add and contains take time proportional to size. Each add that stores an
 * element, each clear and each remove(int) increments modificationCount. ArrayIterator takes a
 * snapshot of that count, so hasNext, next and remove throw ConcurrentModificationException after
 * a change made outside the iterator. The iterator's own remove shifts later elements left and
 * brings its count back in line.
 */
package com.sap.vmc.util.collection;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

public class ShareableSet extends AbstractSet implements Set,
        Serializable, Cloneable
{

    /**
     * Serves both as the default initial capacity and as the growth step.
     */
    public static final int DEFAULT_CAPACITY = 16;

    protected int size;

    /**
     * Slots 0 to size-1 hold the elements in insertion order, and the slots from size on are null.
     */
    protected Object[] data;
    protected int modificationCount;

    public ShareableSet()
    {
        this(DEFAULT_CAPACITY);
    }

    /**
     * A capacity of 0 is allowed: the first add grows the array to 16 slots.
     */
    public ShareableSet(int capacity)
    {
        data = new Object[capacity];
    }

    public boolean add(Object o)
    {
        if (o == null)
            throw new NullPointerException();

        if (contains(o))
            return false;

        modificationCount++;
        // Grows linearly, so a set created with capacity 16 goes to 32 slots on its 17th element.
        if (data.length <= size)
        {
            Object[] oldData = data;
            data = new Object[oldData.length + DEFAULT_CAPACITY];
            System.arraycopy(oldData, 0, data, 0, oldData.length);
        }

        data[size] = o;
        size++;

        return true;
    }

    public boolean addAll(Collection c)
    {
        boolean result = false;
        if (c instanceof ShareableSet)
        {
            // Reads the other set's array directly up to its size; each element still goes through
            // add, so duplicates are skipped and the result is true if any element was new.
            Object[] data = ((ShareableSet)c).data;
            int size = ((ShareableSet)c).size;
            for (int i = 0; i < size; i++)
                result |= add(data[i]);
        }
        else
            result = super.addAll(c);
        return result;
    }

    public Iterator iterator()
    {
        return new ArrayIterator(modificationCount);
    }

    public int size()
    {
        return size;
    }

    public void clear()
    {
        Arrays.fill(data, null);
        size = 0;
        modificationCount++;
    }


    public boolean contains(Object o)
    {
        // null is never stored, so it is never contained.
        if (o == null)
            return false;

        for (int i = 0; i < size;  i++)
        {
            Object sto = data[i];
            if (o.equals(sto))
                return true;
        }

        return false;
    }

    public Object clone() throws CloneNotSupportedException
    {
        // super.clone copies size and modificationCount; a new array of the same capacity receives
        // only the first size slots, so the copy does not share storage.
        ShareableSet result = (ShareableSet) super.clone();
        result.data = new Object[data.length];
        System.arraycopy(data, 0, result.data, 0, size);
        return result;
    }

    protected void remove(int index)
    {
        // Shifts the elements after index one slot to the left, so removing index 1 from a, b, c
        // moves c to slot 1 and nulls slot 2.
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        data[size - 1] = null;
        size--;
        modificationCount++;
    }

    class ArrayIterator implements Iterator
    {
        private int position = 0;
        /**
         * Index of the element last returned by next, or -1 when remove is not allowed.
         */
        private int lastPosition = -1;
        private int modCount;

        public ArrayIterator(int modCount)
        {
            this.modCount = modCount;
        }

        public boolean hasNext()
        {
            checkForConcurrentModifiations();
            return position < size;
        }


        public Object next()
        {
            checkForConcurrentModifiations();
            try {
                Object next = data[position];
                lastPosition = position;
                position++;
                return next;
            }
            catch(ArrayIndexOutOfBoundsException ex)
            {
                throw new NoSuchElementException();
            }
        }


        public void remove()
        {
            if (lastPosition == -1)
                throw new IllegalStateException();

            checkForConcurrentModifiations();
            try
            {
                ShareableSet.this.remove(lastPosition);
                // The removed slot precedes position, so position steps back onto the element that
                // shifted into it.
                if (lastPosition < position)
                    position--;

                lastPosition = -1;
                // Brings this iterator's count back in line so that its own removal does not trip
                // the concurrent-modification check.
                modCount = modificationCount;
            }
            catch(IndexOutOfBoundsException e)
            {
                throw new ConcurrentModificationException();
            }
        }

        private void checkForConcurrentModifiations()
        {
            if (modCount != modificationCount)
                throw new ConcurrentModificationException();
        }
    }
}
