package com.sap.vmc.core.internal.sharing.mutable;

import com.sap.vmc.core.FactoryBase;

/**
 * Writes into objects that lie in shared memory, where a VM maps shared closures in place
 * (implemented by the variant's <code>internal.sharing.mutable.MutatorImpl</code>, see
 * {@link FactoryBase}). Where a variant has none, the mutable values are written directly.
 */
public interface Mutator {

    void writeBoolean(MutableBoolean obj, boolean value);

    void writeByte(MutableByte obj, byte value);

    void writeInteger(MutableInteger obj, int value);

    void writeLong(MutableLong obj, long value);

    void writeDouble(MutableDouble obj, double value);

    void writeIntArrayElement(int[] dstArray, int pos, int value);

    void writeLongArrayElement(long[] dstArray, int pos, long value);

    void writeIntArrayRegion(int[] srcArray, int srcPos, int[] dstArray, int dstPos, int length);

    void writeLongArrayRegion(long[] srcArray, int srcPos, long[] dstArray, int dstPos, int length);

    void writeString(MutableStringRef obj, String value);

    String readString(MutableStringRef obj);

    void writeIntArraySetAll(int[] srcArray, int value);

    void writeLongArraySetAll(long[] srcArray, long value);

    void writeStringRefArrayElement(String[] dstArray, int pos, String value);

    String readStringRefArrayElement(String[] dstArray, int pos);

    /** Finds the variant's mutator; null where the variant has none. */
    class Factory extends FactoryBase {
        /**
         * Resolved once when Factory initializes. Every mutable class copies this same value into
         * its own static field.
         */
        static final Mutator INSTANCE = getInstance();

        private static Mutator getInstance() {
            try {
                return (Mutator) createImplementation(Mutator.class);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
    }
}
