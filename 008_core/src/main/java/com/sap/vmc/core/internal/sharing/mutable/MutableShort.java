package com.sap.vmc.core.internal.sharing.mutable;

import java.io.Serializable;

/**
 * A short value that may be changed in place inside a mapped shared closure: every VM that maps
 * the closure sees the new value. Where the VM has a {@link Mutator}, writes go through it.
 */
public class MutableShort implements Serializable {

    private static final long serialVersionUID = 4L;

    private static final Mutator MUTATOR = Mutator.Factory.INSTANCE;

    private volatile short value;

    public MutableShort(short value) {
        this.value = value;
    }

    public short get() {
        return value;
    }

    public void set(short value) {
        if (MUTATOR == null) {
            this.value = value;
        } else {
            MUTATOR.writeShort(this, value);
        }
    }

    public String toString() {
        return String.valueOf(get());
    }
}
