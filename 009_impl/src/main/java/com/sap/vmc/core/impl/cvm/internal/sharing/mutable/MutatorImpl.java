/*
 * Implements the Mutator interface as a thin, stateless pass-through: every read and write method
 * hands its arguments, unchanged and in the same order, to the static method of the same name in
 * NativeSharedObjectMutatorImpl, and returns that method's result where there is one. No argument
 * is checked here, so null targets, out-of-range positions or lengths and all other error
 * behaviour come from that class. The class has no fields, so one instance can be shared and the
 * calls need no particular order.
 */
package com.sap.vmc.core.impl.cvm.internal.sharing.mutable;

import com.sap.vmc.core.internal.sharing.mutable.MutableBoolean;
import com.sap.vmc.core.internal.sharing.mutable.MutableByte;
import com.sap.vmc.core.internal.sharing.mutable.MutableCharacter;
import com.sap.vmc.core.internal.sharing.mutable.MutableDouble;
import com.sap.vmc.core.internal.sharing.mutable.MutableFloat;
import com.sap.vmc.core.internal.sharing.mutable.MutableInteger;
import com.sap.vmc.core.internal.sharing.mutable.MutableLong;
import com.sap.vmc.core.internal.sharing.mutable.MutableShort;
import com.sap.vmc.core.internal.sharing.mutable.MutableStringRef;
import com.sap.vmc.core.internal.sharing.mutable.Mutator;

/**
 * Adding a method to Mutator means adding one more forwarder that calls the matching static
 * method; there is no logic of its own here to update.
 */
public class MutatorImpl implements Mutator {

    /**
     * Scalar writers take a mutable wrapper and the new value; the wrapper type in each name
     * matches the primitive parameter, for example MutableInteger with int.
     */
    public void writeBoolean(MutableBoolean obj, boolean value) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeBoolean (obj, value);
    }

    public void writeByte(MutableByte obj, byte value) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeByte (obj, value);
    }

    public void writeCharacter(MutableCharacter obj, char value) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeCharacter (obj, value);
    }

    public void writeDouble(MutableDouble obj, double value) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeDouble (obj, value);
    }

    public void writeFloat(MutableFloat obj, float value) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeFloat (obj, value);
    }

    public void writeInteger(MutableInteger obj, int value) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeInteger (obj, value);
    }

    public void writeLong(MutableLong obj, long value) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeLong (obj, value);
    }

    public void writeShort(MutableShort obj, short value) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeShort (obj, value);
    }

    /**
     * Element writers pass the destination array, the index and the value; pos is forwarded as
     * given, so an index such as -1 or dstArray.length reaches the native call unchanged.
     */
    public void writeByteArrayElement(byte[] dstArray, int pos, byte value) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeByteArrayElement (dstArray, pos, value);
    }

    public void writeBooleanArrayElement(boolean[] dstArray, int pos,
	    boolean value) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeBooleanArrayElement (dstArray, pos, value);
    }

    public void writeCharArrayElement(char[] dstArray, int pos, char value) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeCharArrayElement (dstArray, pos, value);
    }

    public void writeDoubleArrayElement(double[] dstArray, int pos, double value) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeDoubleArrayElement (dstArray, pos, value);
    }

    public void writeFloatArrayElement(float[] dstArray, int pos, float value) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeFloatArrayElement (dstArray, pos, value);
    }

    public void writeIntArrayElement(int[] dstArray, int pos, int value) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeIntArrayElement (dstArray, pos, value);
    }

    public void writeLongArrayElement(long[] dstArray, int pos, long value) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeLongArrayElement (dstArray, pos, value);
    }

    public void writeShortArrayElement(short[] dstArray, int pos, short value) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeShortArrayElement (dstArray, pos, value);
    }

    /**
     * Region writers pass the source array and offset, then the destination array and offset, then
     * the count, in the same order that System.arraycopy takes them.
     */
    public void writeByteArrayRegion(byte[] srcArray, int srcPos,
	    byte[] dstArray, int dstPos, int length) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeByteArrayRegion (srcArray, srcPos, dstArray, dstPos, length);
    }

    public void writeBooleanArrayRegion(boolean[] srcArray, int srcPos,
	    boolean[] dstArray, int dstPos, int length) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeBooleanArrayRegion (srcArray, srcPos, dstArray, dstPos, length);
    }

    public void writeCharArrayRegion(char[] srcArray, int srcPos, char[] dstArray,
	    int dstPos, int length) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeCharArrayRegion (srcArray, srcPos, dstArray, dstPos, length);
    }

    public void writeDoubleArrayRegion(double[] srcArray, int srcPos,
	    double[] dstArray, int dstPos, int length) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeDoubleArrayRegion (srcArray, srcPos, dstArray, dstPos, length);
    }

    public void writeFloatArrayRegion(float[] srcArray, int srcPos,
	    float[] dstArray, int dstPos, int length) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeFloatArrayRegion (srcArray, srcPos, dstArray, dstPos, length);
    }

    public void writeIntArrayRegion(int[] srcArray, int srcPos, int[] dstArray,
	    int dstPos, int length) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeIntArrayRegion (srcArray, srcPos, dstArray, dstPos, length);
    }

    public void writeLongArrayRegion(long[] srcArray, int srcPos, long[] dstArray,
	    int dstPos, int length) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeLongArrayRegion (srcArray, srcPos, dstArray, dstPos, length);
    }

    public void writeShortArrayRegion(short[] srcArray, int srcPos,
	    short[] dstArray, int dstPos, int length) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeShortArrayRegion (srcArray, srcPos, dstArray, dstPos, length);
    }

    /**
     * String values go through MutableStringRef rather than a primitive wrapper; writeString and
     * readString form the pair for one such reference.
     */
    public void writeString(MutableStringRef obj, String value) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeString (obj, value);
    }

    /**
     * Returns whatever the native read yields, without converting it.
     */
    public String readString(MutableStringRef obj) {
	return com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.readString (obj);
    }

    /**
     * Set-all writers take only the array and one value; unlike the region writers there is no
     * offset or length, so there is no range to pass.
     */
    public void writeIntArraySetAll (int [] srcArray, int value) {
		com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeIntArraySetAll (srcArray, value);
    }

    /**
     * The long variant mirrors the int one and passes the array and value straight through.
     */
    public void writeLongArraySetAll(long [] srcArray, long value) {
		com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeLongArraySetAll (srcArray, value);
	}

    /**
     * String array elements use their own pair of methods instead of the primitive element
     * writers, forwarding the array, the index and the value.
     */
    public void writeStringRefArrayElement(String[] dstArray, int pos, String value) {
	com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.writeStringRefArrayElement (dstArray, pos, value);
    }

    /**
     * The read side takes the same array and index as the write above and returns the native
     * result directly.
     */
    public String readStringRefArrayElement(String[] dstArray, int pos) {
	return com.sap.vmc.core.impl.cvm.sharing.NativeSharedObjectMutatorImpl.readStringRefArrayElement (dstArray, pos);
    }
}
