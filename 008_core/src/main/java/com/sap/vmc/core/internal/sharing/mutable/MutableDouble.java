package com.sap.vmc.core.internal.sharing.mutable;

import java.io.Serializable;

/**
 * A double value that may be changed in place inside a mapped shared closure: every VM that maps
 * the closure sees the new value. Where the VM has a {@link Mutator}, writes go through it.
 */
public class MutableDouble implements Serializable {

    private static final long serialVersionUID = 10L;

    private static final Mutator MUTATOR = Mutator.Factory.INSTANCE;

    /**
     * Volatile also makes reads and writes of this 64-bit value atomic, which a plain double field
     * does not guarantee.
     */
    private volatile double value;

    public MutableDouble(double value) {
        this.value = value;
    }

    public double get() {
        return value;
    }

    public void set(double value) {
        // When no mutator exists, the volatile field is written directly.
        if (MUTATOR == null) {
            this.value = value;
        } else {
            MUTATOR.writeDouble(this, value);
        }
    }

    public String toString() {
        return String.valueOf(get());
    }
}
