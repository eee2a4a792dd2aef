// Stand-in for the kernel's native entry points of the work process VM (JNI round trips and the
// registration of a class's native methods): on a stock VM there is no kernel library to bind.
package com.sap.vmc.krn.natives;

/**
 * Native round trips into the kernel. Here they return at once: there is no native side.
 */
public final class Natives {

    private Natives() {
    }

    /** A call into the kernel without arguments. */
    public static void ping0() {
    }

    /** A call into the kernel with one argument of each primitive type. */
    public static void ping8(byte b, short s, int i, long l, float f, double d, boolean z, char c) {
    }

    /**
     * Binds the native methods of a class to the kernel library. There is none here, so the class's
     * native methods stay unbound (calling one gives UnsatisfiedLinkError).
     */
    public static void registerNatives(Class clazz) {
    }
}
