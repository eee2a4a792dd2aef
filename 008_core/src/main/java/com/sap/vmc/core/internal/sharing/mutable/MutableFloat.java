package com.sap.vmc.core.internal.sharing.mutable;

import java.io.Serializable;

/**
 * A float value that may be changed in place inside a mapped shared closure: every VM that maps
 * the closure sees the new value. Where the VM has a {@link Mutator}, writes go through it.
 */
public class MutableFloat implements Serializable {

    private static final long serialVersionUID = 9L;

    private static final Mutator MUTATOR = Mutator.Factory.INSTANCE;

    private volatile float value;

    public MutableFloat(float value) {
        this.value = value;
    }

    public float get() {
        return value;
    }

    public void set(float value) {
        if (MUTATOR == null) {
            this.value = value;
        } else {
            MUTATOR.writeFloat(this, value);
        }
    }

    public String toString() {
        return String.valueOf(get());
    }
}
