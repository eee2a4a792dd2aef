package com.sap.vmc.core.internal.sharing.mutable;

import java.io.Serializable;

/**
 * A char value that may be changed in place inside a mapped shared closure: every VM that maps
 * the closure sees the new value. Where the VM has a {@link Mutator}, writes go through it.
 */
public class MutableCharacter implements Serializable {

    private static final long serialVersionUID = 3L;

    private static final Mutator MUTATOR = Mutator.Factory.INSTANCE;

    private volatile char value;

    public MutableCharacter(char value) {
        this.value = value;
    }

    public char get() {
        return value;
    }

    public void set(char value) {
        if (MUTATOR == null) {
            this.value = value;
        } else {
            MUTATOR.writeCharacter(this, value);
        }
    }

    public String toString() {
        return String.valueOf(get());
    }
}
