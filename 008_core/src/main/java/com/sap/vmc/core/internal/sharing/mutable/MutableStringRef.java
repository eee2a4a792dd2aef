package com.sap.vmc.core.internal.sharing.mutable;

import java.io.Serializable;

/**
 * A String value that may be changed in place inside a mapped shared closure: every VM that maps
 * the closure sees the new value. Where the VM has a {@link Mutator}, writes go through it.
 */
public class MutableStringRef implements Serializable {

    private static final long serialVersionUID = 11L;

    private static final Mutator MUTATOR = Mutator.Factory.INSTANCE;

    private volatile String value;

    public MutableStringRef(String value) {
        this.value = value;
    }

    public String get() {
        // Unlike the primitive classes, reads here also go through the mutator when one exists.
        return MUTATOR == null ? value : MUTATOR.readString(this);
    }

    public void set(String value) {
        if (MUTATOR == null) {
            this.value = value;
        } else {
            MUTATOR.writeString(this, value);
        }
    }

    public String toString() {
        return String.valueOf(get());
    }

    /**
     * An array of String values that may be changed in place inside a mapped shared closure.
     */
    public static class Array implements Serializable {

        private static final long serialVersionUID = 12L;

        private final String[] array;

        public Array(int length) {
            // Elements start as null.
            array = new String[length];
        }

        public int length() {
            return array.length;
        }

        public String getElementAt(int index) {
            // Reads of elements also go through the mutator when one exists.
            return MUTATOR == null ? array[index] : MUTATOR.readStringRefArrayElement(array, index);
        }

        public void setElementAt(int index, String value) {
            if (MUTATOR == null) {
                array[index] = value;
            } else {
                MUTATOR.writeStringRefArrayElement(array, index, value);
            }
        }
    }
}
