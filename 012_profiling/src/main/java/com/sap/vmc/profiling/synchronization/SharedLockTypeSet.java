/*
 * Represents a set of shared lock kinds as an int bitmask in which each kind owns one bit, and
 * maps single bits to readable names. The switch in getTypeNameImpl is the only source of names:
 * getTypeName, getAllTypesSet and toString all go through it, so a new constant needs a matching
 * case there or its bit is treated as unknown. Instances are immutable, and membership, equality
 * and hashing all work on the raw mask.
 */
package com.sap.vmc.profiling.synchronization;

public class SharedLockTypeSet {
    /**
     * Each constant is a distinct power of two from 0x0001 to 0x4000, so kinds combine with
     * bitwise OR; for example, SHARED_LOCK_SYSSPO | SHARED_LOCK_SYSSGC gives 0x0011.
     */
    public static final int SHARED_LOCK_SYSSPO = 0x0001; // Shared Pool Lock
    public static final int SHARED_LOCK_SYSSCP = 0x0002; // Shared Class Pool Lock
    public static final int SHARED_LOCK_SYSSCV = 0x0004; // Shared Class Verifier Lock
    public static final int SHARED_LOCK_SYSSCL = 0x0008; // Shared Closure Table Lock
    public static final int SHARED_LOCK_SYSSGC = 0x0010; // Shared Garbage Collector Lock
    public static final int SHARED_LOCK_SYSSLT = 0x0020; // Shared Lock Table Lock
    public static final int SHARED_LOCK_SYSSIT = 0x0040; // Shared Intern Table Lock
    public static final int SHARED_LOCK_SYSSTP = 0x0080; // Shared Type Pool Lock
    public static final int SHARED_LOCK_SYSSCC = 0x0100; // Shared Code Cache Lock
    public static final int SHARED_LOCK_L00000 = 0x0200; // Bootstrap Class Loader Lock
    public static final int SHARED_LOCK_L622b1 = 0x0400; // System Class Loader Lock
    public static final int SHARED_LOCK_Lxxxxx = 0x0800; // Shared Class Loader Lock
    public static final int SHARED_LOCK_Cxxxxx = 0x1000; // Copy Only Shared Closure Lock
    public static final int SHARED_LOCK_Xxxxxx = 0x2000; // Java Shared Lock
    public static final int SHARED_LOCK_SYSSUI = 0x4000; // Unique Id Manager Lock

    /**
     * Raw bitmask. Bits with no named constant are kept as given, and toString skips them.
     */
    private final int types;

    /**
     * Lazily built cache returned by getAllTypesSet.
     */
    private static SharedLockTypeSet allTypes;

    /**
     * Accepts only a value that is exactly one named bit. Zero, a combination such as 0x0003, or
     * an unnamed bit such as 0x8000 throws IllegalArgumentException.
     */
    public static String getTypeName(int type) {
        String tmp = getTypeNameImpl(type);
        if (tmp == null) {
            throw new IllegalArgumentException("Unknown type " + type);
        }
        return tmp;
    }

    public SharedLockTypeSet(int types) {
        this.types = types;
    }

    public static SharedLockTypeSet getAllTypesSet() {
        if (allTypes == null) {
            int types = 0;
            // Probes all 32 bit positions instead of listing the constants, so the result follows
            // getTypeNameImpl. With the 15 named bits 0 through 14, the mask is 0x7FFF.
            for (int i = 0; i < 32; i++) {
                int type = 1 << i;
                if (getTypeNameImpl(type) != null) {
                    types |= type;
                }
            }
            allTypes = new SharedLockTypeSet(types);
        }
        return allTypes;
    }

    public int getTypes() {
        return types;
    }

    /**
     * True if any bit of the argument is in the set, not all of them: a set of 0x0001 gives true
     * for 0x0003. An argument of 0 always gives false.
     */
    public boolean containsType(int type) {
        return ((types & type) != 0);
    }

    @Override
    public int hashCode() {
        return types;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SharedLockTypeSet) {
            SharedLockTypeSet tmp = (SharedLockTypeSet) obj;
            return (tmp.types == types);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append('(');
        boolean firstPrint = true;
        // Walks bits from lowest to highest, so names appear in constant order. A set of 0x0003
        // prints as ("Shared Pool Lock" ,"Shared Class Pool Lock" ), and an empty set prints as
        // ().
        for (int i = 0; i < 32; i++) {
            int type = 1 << i;
            if (containsType(type)) {
                String name = getTypeNameImpl(type);
                if (name != null) {
                    if (firstPrint) {
                        firstPrint = false;
                    } else {
                        buffer.append(',');
                    }
                    buffer.append('"');
                    buffer.append(name);
                    buffer.append("\" ");
                }
            }
        }
        buffer.append(')');
        return buffer.toString();
    }

    private static String getTypeNameImpl(int type) {
        switch (type) {
        case SHARED_LOCK_SYSSPO:
            return "Shared Pool Lock";
        case SHARED_LOCK_SYSSCP:
            return "Shared Class Pool Lock";
        case SHARED_LOCK_SYSSCV:
            return "Shared Class Verifier Lock";
        case SHARED_LOCK_SYSSCL:
            return "Shared Closure Table Lock";
        case SHARED_LOCK_SYSSGC:
            return "Shared Garbage Collector Lock";
        case SHARED_LOCK_SYSSLT:
            return "Shared Lock Table Lock";
        case SHARED_LOCK_SYSSIT:
            return "Shared Intern Table Lock";
        case SHARED_LOCK_SYSSTP:
            return "Shared Type Pool Lock";
        case SHARED_LOCK_SYSSCC:
            return "Shared Code Cache Lock";
        case SHARED_LOCK_L00000:
            return "Bootstrap Class Loader Lock";
        case SHARED_LOCK_L622b1:
            return "System Class Loader Lock";
        case SHARED_LOCK_Lxxxxx:
            return "Shared Class Loader Lock";
        case SHARED_LOCK_Cxxxxx:
            return "Copy Only Shared Closure Lock";
        case SHARED_LOCK_Xxxxxx:
            return "Java Shared Lock";
        case SHARED_LOCK_SYSSUI:
            return "Unique Id Manager Lock";
        }
        return null;
    }

}
