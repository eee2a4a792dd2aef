package com.sap.vmc.core.internal.sharing.mutable;

import java.io.Serializable;

/**
 * A int value that may be changed in place inside a mapped shared closure: every VM that maps
 * the closure sees the new value. Where the VM has a {@link Mutator}, writes go through it.
 */
public class MutableInteger implements Serializable {

    private static final long serialVersionUID = 5L;

    /**
     * Resolved once when the class loads and shared with Array. When it is null, values are
     * written directly.
     */
    private static final Mutator MUTATOR = Mutator.Factory.INSTANCE;

    private volatile int value;

    public MutableInteger(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public void set(int value) {
        if (MUTATOR == null) {
            this.value = value;
        } else {
            MUTATOR.writeInteger(this, value);
        }
    }

    public String toString() {
        return String.valueOf(get());
    }

    /**
     * An array of int values that may be changed in place inside a mapped shared closure.
     */
    public static class Array implements Serializable {

        private static final long serialVersionUID = 6L;

        /**
         * The reference is final, but unlike value the elements themselves are not volatile.
         */
        private final int[] array;

        /**
         * A negative length throws NegativeArraySizeException; elements start at 0.
         */
        public Array(int length) {
            array = new int[length];
        }

        public int length() {
            return array.length;
        }

        /**
         * Reads bypass the mutator. An index outside 0 to length-1 throws
         * ArrayIndexOutOfBoundsException.
         */
        public int getElementAt(int index) {
            return array[index];
        }

        public void setElementAt(int index, int value) {
            if (MUTATOR == null) {
                array[index] = value;
            } else {
                // Every write, including a single element, goes through the mutator whenever one
                // exists.
                MUTATOR.writeIntArrayElement(array, index, value);
            }
        }

        /** Sets every element to the given value. */
        public void setAll(int value) {
            if (MUTATOR == null) {
                java.util.Arrays.fill(array, value);
            } else {
                MUTATOR.writeIntArraySetAll(array, value);
            }
        }

        /** Copies elements of a mutable array into a plain array. */
        public static void copy(Array src, int srcPos, int[] dst, int dstPos, int length) {
            // Reading needs no mutator, so a plain arraycopy is always used; a bad range throws
            // IndexOutOfBoundsException.
            System.arraycopy(src.array, srcPos, dst, dstPos, length);
        }

        /** Copies elements of a plain array into a mutable array. */
        public static void copy(int[] src, int srcPos, Array dst, int dstPos, int length) {
            if (MUTATOR == null) {
                System.arraycopy(src, srcPos, dst.array, dstPos, length);
            } else {
                // The whole region is handed to the mutator in one call instead of element by
                // element.
                MUTATOR.writeIntArrayRegion(src, srcPos, dst.array, dstPos, length);
            }
        }
    }
}
