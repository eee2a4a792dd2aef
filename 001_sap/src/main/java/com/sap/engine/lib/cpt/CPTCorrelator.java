package com.sap.engine.lib.cpt;

/**
 * A correlator: a value of a correlator type that ties the records written
 * while it is current together (e.g. all records of one request).
 */
public class CPTCorrelator extends CPTObject {

    /** flag of a correlator that another system stores, so this one does not */
    public static final int FLAG_EXTERNAL = 0x100;

    /**
     * May be null; toString then prints "null" for the type.
     */
    private final CPTCorrelatorDefinition type;

    private final CPTCorrelator parent;

    private final int flags;

    private final byte[] value;

    public CPTCorrelator(CPTCorrelatorDefinition type, int flags, byte[] value) {
        this(type, null, flags, value);
    }

    public CPTCorrelator(CPTCorrelatorDefinition type, CPTCorrelator parent, int flags, byte[] value) {
        // A correlator always starts with ID 0, whatever its type or value.
        super(0);
        this.type = type;
        this.parent = parent;
        this.flags = flags;
        this.value = value;
    }

    public CPTCorrelatorDefinition getType() {
        return type;
    }

    public CPTCorrelator getParent() {
        return parent;
    }

    public int getFlags() {
        return flags;
    }

    public byte[] getValue() {
        return value;
    }

    /**
     * Tests only the FLAG_EXTERNAL bit, so other bits do not matter: flags 0x101 are external,
     * 0x001 are not.
     */
    public boolean isExternal() {
        return (flags & FLAG_EXTERNAL) != 0;
    }

    public String toString() {
        return "CPTCorrelator[type=" + (type == null ? "null" : String.valueOf(type.getType()))
            + ", value=" + new String(value) + "]";
    }
}
