package com.sap.vmc.core.internal.sharing.mutable;

import java.io.Serializable;

/**
 * A short value that may be changed in place inside a mapped shared closure: the variant's mutator
 * writes its value.
 */
public class MutableShort implements Serializable {

    /**
     * The mutable classes number their ids 1 to 12 without repeats.
     */
    private static final long serialVersionUID = 4L;

    /**
     * Volatile, so a write by one thread is seen by the next read in any other.
     */
    private volatile short value;
}
