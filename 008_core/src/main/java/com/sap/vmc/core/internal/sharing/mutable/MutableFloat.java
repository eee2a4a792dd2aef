package com.sap.vmc.core.internal.sharing.mutable;

import java.io.Serializable;

/**
 * A float value that may be changed in place inside a mapped shared closure: the variant's mutator
 * writes its value.
 */
public class MutableFloat implements Serializable {

    /**
     * The mutable classes number their ids 1 to 12 without repeats.
     */
    private static final long serialVersionUID = 9L;

    /**
     * Volatile, so a write by one thread is seen by the next read in any other.
     */
    private volatile float value;
}
