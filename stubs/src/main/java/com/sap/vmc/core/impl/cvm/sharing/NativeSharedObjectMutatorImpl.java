// Stand-in for the VM's writes into mapped shared closures: a mapped closure is one instance here
// (see NativeSharedClosureImpl.map), so the value is written into it in place.
package com.sap.vmc.core.impl.cvm.sharing;

import com.sap.vmc.core.internal.sharing.mutable.MutableBoolean;
import com.sap.vmc.core.internal.sharing.mutable.MutableByte;
import com.sap.vmc.core.internal.sharing.mutable.MutableCharacter;
import com.sap.vmc.core.internal.sharing.mutable.MutableDouble;
import com.sap.vmc.core.internal.sharing.mutable.MutableFloat;
import com.sap.vmc.core.internal.sharing.mutable.MutableInteger;
import com.sap.vmc.core.internal.sharing.mutable.MutableLong;
import com.sap.vmc.core.internal.sharing.mutable.MutableShort;
import com.sap.vmc.core.internal.sharing.mutable.MutableStringRef;

import java.lang.reflect.Field;

/**
 * Writes the value field of the mutable holders and the elements of arrays.
 */
public final class NativeSharedObjectMutatorImpl {

    private NativeSharedObjectMutatorImpl() {
    }

    private static Field valueField(Class c) {
        try {
            Field f = c.getDeclaredField("value");
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(c.getName() + " has no value field", e);
        }
    }

    private static void write(Object holder, Object value) {
        Field f = valueField(holder.getClass());
        synchronized (holder) {
            try {
                f.set(holder, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void writeBoolean(MutableBoolean obj, boolean value) { write(obj, Boolean.valueOf(value)); }
    public static void writeByte(MutableByte obj, byte value) { write(obj, Byte.valueOf(value)); }
    public static void writeCharacter(MutableCharacter obj, char value) { write(obj, Character.valueOf(value)); }
    public static void writeDouble(MutableDouble obj, double value) { write(obj, Double.valueOf(value)); }
    public static void writeFloat(MutableFloat obj, float value) { write(obj, Float.valueOf(value)); }
    public static void writeInteger(MutableInteger obj, int value) { write(obj, Integer.valueOf(value)); }
    public static void writeLong(MutableLong obj, long value) { write(obj, Long.valueOf(value)); }
    public static void writeShort(MutableShort obj, short value) { write(obj, Short.valueOf(value)); }
    public static void writeString(MutableStringRef obj, String value) { write(obj, value); }

    public static String readString(MutableStringRef obj) {
        Field f = valueField(obj.getClass());
        synchronized (obj) {
            try {
                return (String) f.get(obj);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void writeByteArrayElement(byte[] a, int pos, byte v) { a[pos] = v; }
    public static void writeBooleanArrayElement(boolean[] a, int pos, boolean v) { a[pos] = v; }
    public static void writeCharArrayElement(char[] a, int pos, char v) { a[pos] = v; }
    public static void writeDoubleArrayElement(double[] a, int pos, double v) { a[pos] = v; }
    public static void writeFloatArrayElement(float[] a, int pos, float v) { a[pos] = v; }
    public static void writeIntArrayElement(int[] a, int pos, int v) { a[pos] = v; }
    public static void writeLongArrayElement(long[] a, int pos, long v) { a[pos] = v; }
    public static void writeShortArrayElement(short[] a, int pos, short v) { a[pos] = v; }
    public static void writeStringRefArrayElement(String[] a, int pos, String v) { a[pos] = v; }
    public static String readStringRefArrayElement(String[] a, int pos) { return a[pos]; }

    public static void writeByteArrayRegion(byte[] s, int sp, byte[] d, int dp, int n) { System.arraycopy(s, sp, d, dp, n); }
    public static void writeBooleanArrayRegion(boolean[] s, int sp, boolean[] d, int dp, int n) { System.arraycopy(s, sp, d, dp, n); }
    public static void writeCharArrayRegion(char[] s, int sp, char[] d, int dp, int n) { System.arraycopy(s, sp, d, dp, n); }
    public static void writeDoubleArrayRegion(double[] s, int sp, double[] d, int dp, int n) { System.arraycopy(s, sp, d, dp, n); }
    public static void writeFloatArrayRegion(float[] s, int sp, float[] d, int dp, int n) { System.arraycopy(s, sp, d, dp, n); }
    public static void writeIntArrayRegion(int[] s, int sp, int[] d, int dp, int n) { System.arraycopy(s, sp, d, dp, n); }
    public static void writeLongArrayRegion(long[] s, int sp, long[] d, int dp, int n) { System.arraycopy(s, sp, d, dp, n); }
    public static void writeShortArrayRegion(short[] s, int sp, short[] d, int dp, int n) { System.arraycopy(s, sp, d, dp, n); }

    public static void writeIntArraySetAll(int[] a, int v) { java.util.Arrays.fill(a, v); }
    public static void writeLongArraySetAll(long[] a, long v) { java.util.Arrays.fill(a, v); }
}
