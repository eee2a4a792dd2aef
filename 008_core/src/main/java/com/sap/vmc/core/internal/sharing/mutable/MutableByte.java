package com.sap.vmc.core.internal.sharing.mutable;

import java.io.Serializable;

/**
 * A byte value that may be changed in place inside a mapped shared closure: every VM that maps
 * the closure sees the new value. Where the VM has a {@link Mutator}, writes go through it.
 */
public class MutableByte implements Serializable {

    private static final long serialVersionUID = 2L;

    /**
     * Resolved once when the class loads. When it is null, the field is written directly.
     */
    private static final Mutator MUTATOR = Mutator.Factory.INSTANCE;

    private volatile byte value;

    public MutableByte(byte value) {
        this.value = value;
    }

    /**
     * Reads go straight to the field; only writes use the mutator.
     */
    public byte get() {
        return value;
    }

    public void set(byte value) {
        if (MUTATOR == null) {
            this.value = value;
        } else {
            MUTATOR.writeByte(this, value);
        }
    }

    public String toString() {
        return String.valueOf(get());
    }
}
