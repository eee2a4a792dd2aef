package com.sap.vmc.core.internal.sharing.mutable;

import java.io.Serializable;

/**
 * A boolean value that may be changed in place inside a mapped shared closure: every VM that maps
 * the closure sees the new value. Where the VM has a {@link Mutator}, writes go through it.
 */
public class MutableBoolean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Resolved once when the class loads. When it is null, the field is written directly.
     */
    private static final Mutator MUTATOR = Mutator.Factory.INSTANCE;

    private volatile boolean value;

    public MutableBoolean(boolean value) {
        this.value = value;
    }

    /**
     * Reads go straight to the field even when a mutator exists; only writes use it.
     */
    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        if (MUTATOR == null) {
            this.value = value;
        } else {
            MUTATOR.writeBoolean(this, value);
        }
    }

    public String toString() {
        return String.valueOf(get());
    }
}
