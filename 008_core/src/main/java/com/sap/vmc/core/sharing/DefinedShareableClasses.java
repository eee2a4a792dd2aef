package com.sap.vmc.core.sharing;

/**
 * The system classes that may be stored in shared closures although they define their own
 * serialization: their state is fully written by it.
 */
public class DefinedShareableClasses {

    /**
     * Being listed here is what sets bit 0x10, which makes a class shareable despite its own
     * serialization methods.
     */
    private static final Class[] LIST = {
        java.util.ArrayList.class, java.util.LinkedList.class, java.util.Vector.class,
        java.util.Stack.class, java.util.HashMap.class, java.util.LinkedHashMap.class,
        java.util.TreeMap.class, java.util.Hashtable.class, java.util.Properties.class,
        java.util.HashSet.class, java.util.LinkedHashSet.class, java.util.TreeSet.class,
        java.util.IdentityHashMap.class, java.util.Date.class, java.util.Locale.class,
        java.math.BigInteger.class, java.math.BigDecimal.class, java.lang.StringBuffer.class,
        java.lang.StringBuilder.class
    };

    /** Returns the list (a copy). */
    public static Class[] getList() {
        // Callers get a clone, so changing the returned array leaves this list as it is.
        return (Class[]) LIST.clone();
    }
}
