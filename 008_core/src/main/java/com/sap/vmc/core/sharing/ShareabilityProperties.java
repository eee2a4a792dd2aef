package com.sap.vmc.core.sharing;

/**
 * The result of examining whether a class may be stored in shared closures: the class and the bit
 * map of reasons. 0x20: no reason against it; 0x10: listed in {@link DefinedShareableClasses}
 * though reasons were found; other bits: reasons against it (0x40 not serializable, 0x80 to 0x1000
 * own readObject/writeObject/readExternal/writeExternal/readResolve/writeReplace, 0x2000 no
 * usable constructor of the first non-serializable superclass, and further bits above).
 */
public class ShareabilityProperties {

    private final Class clazz;
    private final int reasonCode;

    public ShareabilityProperties(Class clazz, int reasonCode) {
        this.clazz = clazz;
        this.reasonCode = reasonCode;
    }

    /** Tells whether the class may be stored in shared closures. */
    public boolean isShareable() {
        // Shareable if 0x20 or 0x10 is set, whatever the other bits say: 0x50 (not serializable
        // but listed) is shareable, 0x40 alone is not.
        return (reasonCode & 0x30) != 0;
    }

    public String toString() {
        // A null class prints as 'null'.
        return "Class '" + (clazz == null ? null : clazz.getName()) + "' is "
            + (isShareable() ? "" : "not ") + "a shareable class (reasons 0x"
            + Integer.toHexString(reasonCode) + ")";
    }
}
