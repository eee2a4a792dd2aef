package com.sap.vmc.util;

/**
 * Object to wrap values of primitive types or <code>java.lang.Object</code>.<br>
 * Values of primitive types will be wrapped as Object. This introduces an
 * overhead in comparison of primitive type usage. On the other hand
 * <code>GenericWrapper</code> objects can exhibit some advantages stolen from
 * Objects.
 * 
 */
public class GenericWrapper {

    /**
     * constants representing the type of the value to wrap using values of type
     * <code>char</code>
     */
    public static final int TYPE_CHAR = 1;

    /**
     * constants representing the type of the value to wrap using values of type
     * <code>byte</code>
     */
    public static final int TYPE_BYTE = 2;

    /**
     * constants representing the type of the value to wrap using values of type
     * <code>short</code>
     */
    public static final int TYPE_SHORT = 3;

    /**
     * constants representing the type of the value to wrap using values of type
     * <code>int</code>
     */
    public static final int TYPE_INT = 4;

    /**
     * constants representing the type of the value to wrap using values of type
     * <code>long</code>
     */
    public static final int TYPE_LONG = 5;

    /**
     * constants representing the type of the value to wrap using values of type
     * <code>float</code>
     */
    public static final int TYPE_FLOAT = 8;

    /**
     * constants representing the type of the value to wrap using values of type
     * <code>double</code>
     */
    public static final int TYPE_DOUBLE = 9;

    /**
     * constants representing the type of the value to wrap using values of type
     * <code>boolean</code>
     */
    public static final int TYPE_BOOLEAN = 10;

    /**
     * constants representing the type of the value to wrap using values of type
     * <code>Object</code>
     */
    public static final int TYPE_OBJECT = 16;

    /**
     * member object of this object
     */
    private Object wrappedObject;

    /**
     * this member holds the type of this wrapped value...
     */
    private int type;

    /**
     * creates a new <code>GenericWrapper</code> object from
     * <code>char</code> value
     * 
     * @param value
     *            a value of primitive type <code>char</code>
     */
    public GenericWrapper(char value) {
        super();
        // Each constructor records a type code next to the boxed value so that equals can
        // separate, for example, int 1 from long 1.
        this.wrappedObject = new Character(value);
        this.type = TYPE_CHAR;
    }

    /**
     * creates a new <code>GenericWrapper</code> object from
     * <code>byte</code> value
     * 
     * @param value
     *            a value of primitive type <code>byte</code>
     */
    public GenericWrapper(byte value) {
        super();
        this.wrappedObject = new Byte(value);
        this.type = TYPE_BYTE;
    }

    /**
     * creates a new <code>GenericWrapper</code> object from
     * <code>short</code> value
     * 
     * @param value
     *            a value of primitive type <code>short</code>
     */
    public GenericWrapper(short value) {
        super();
        this.wrappedObject = new Short(value);
        this.type = TYPE_SHORT;
    }

    /**
     * creates a new <code>GenericWrapper</code> object from
     * <code>int</code> value
     * 
     * @param value
     *            a value of primitive type <code>int</code>
     */
    public GenericWrapper(int value) {
        super();
        this.wrappedObject = new Integer(value);
        this.type = TYPE_INT;
    }

    /**
     * creates a new <code>GenericWrapper</code> object from
     * <code>long</code> value
     * 
     * @param value
     *            a value of primitive type <code>long</code>
     */
    public GenericWrapper(long value) {
        super();
        this.wrappedObject = new Long(value);
        this.type = TYPE_LONG;
    }

    /**
     * creates a new <code>GenericWrapper</code> object from
     * <code>float</code> value
     * 
     * @param value
     *            a value of primitive type <code>float</code>
     */
    public GenericWrapper(float value) {
        super();
        this.wrappedObject = new Float(value);
        this.type = TYPE_FLOAT;
    }

    /**
     * creates a new <code>GenericWrapper</code> object from
     * <code>double</code> value
     * 
     * @param value
     *            a value of primitive type <code>double</code>
     */
    public GenericWrapper(double value) {
        super();
        this.wrappedObject = new Double(value);
        this.type = TYPE_DOUBLE;
    }

    /**
     * creates a new <code>GenericWrapper</code> object from
     * <code>boolean</code> value
     * 
     * @param value
     *            a value of primitive type <code>boolean</code>
     */
    public GenericWrapper(boolean value) {
        super();
        this.wrappedObject = new Boolean(value);
        this.type = TYPE_BOOLEAN;
    }

    /**
     * creates a new <code>GenericWrapper</code> object from an
     * <code>Object</code>
     * 
     * @param object
     *            an object
     */
    public GenericWrapper(Object object) {
        super();
        // A null object is allowed; toString then yields "null", hashCode 0 and equals false
        // against everything except the same instance.
        this.wrappedObject = object;
        this.type = TYPE_OBJECT;
    }

    /**
     * returns the value of this wrapped <code>char</code> primitive type
     * 
     * @return the <code>char</code> value of this wrapped primitive type
     */
    public char charValue() {
        // Accessors never throw on a type mismatch and return zero or false, so a wrapped int read
        // via longValue gives 0 rather than a widened value.
        return this.wrappedObject instanceof Character ? ((Character) this.wrappedObject)
                .charValue()
                : 0;
    }

    /**
     * returns the value of this wrapped <code>byte</code> primitive type
     * 
     * @return the <code>byte</code> value of this wrapped primitive type
     */
    public byte byteValue() {
        return this.wrappedObject instanceof Byte ? ((Byte) this.wrappedObject)
                .byteValue() : 0;
    }

    /**
     * returns the value of this wrapped <code>short</code> primitive type
     * 
     * @return the <code>short</code> value of this wrapped primitive type
     */
    public short shortValue() {
        return this.wrappedObject instanceof Short ? ((Short) this.wrappedObject)
                .shortValue()
                : 0;
    }

    /**
     * returns the value of this wrapped <code>int</code> primitive type
     * 
     * @return the <code>int</code> value of this wrapped primitive type
     */
    public int intValue() {
        return this.wrappedObject instanceof Integer ? ((Integer) this.wrappedObject)
                .intValue()
                : 0;
    }

    /**
     * returns the value of this wrapped <code>long</code> primitive type
     * 
     * @return the <code>long</code> value of this wrapped primitive type
     */
    public long longValue() {
        return this.wrappedObject instanceof Long ? ((Long) this.wrappedObject)
                .longValue()
                : 0;
    }

    /**
     * returns the value of this wrapped <code>float</code> primitive type
     * 
     * @return the <code>float</code> value of this wrapped primitive type
     */
    public float floatValue() {
        return this.wrappedObject instanceof Float ? ((Float) this.wrappedObject)
                .floatValue()
                : 0;
    }

    /**
     * returns the value of this wrapped <code>double</code> primitive type
     * 
     * @return the <code>double</code> value of this wrapped primitive type
     */
    public double doubleValue() {
        return this.wrappedObject instanceof Double ? ((Double) this.wrappedObject)
                .doubleValue()
                : 0;
    }

    /**
     * returns the value of this wrapped <code>boolean</code> primitive type
     * 
     * @return the <code>boolean</code> value of this wrapped primitive type
     */
    public boolean booleanValue() {
        return this.wrappedObject instanceof Boolean ? ((Boolean) this.wrappedObject)
                .booleanValue()
                : false;
    }

    /**
     * returns the value of the wrapped <code>Object</code>
     * 
     * @return the value of the wrapped <code>Object</code>
     */
    public Object getObject() {
        return this.wrappedObject;
    }

    /**
     * returns the type of this <code>GenericWrapper</code>
     * 
     * @return an int identifing the type of this
     *         <code>GenericWrapper</code>
     */
    public int getType() {
        return this.type;
    }

    public String toString() {
        return this.wrappedObject == null ? "null" : wrappedObject.toString();
    }

    public int hashCode() {
        // Mixes the type code into the hash so equal values of different types tend to differ,
        // consistent with equals comparing type too.
        return this.wrappedObject == null ? 0 : this.type
                ^ this.wrappedObject.hashCode();
    }

    public boolean equals(Object otherObj) {

        if (this == otherObj) {
            return true;
        } else if (otherObj == null || this.wrappedObject == null) {
            // A wrapper holding null is equal only to itself, which breaks the usual convention
            // that two wrappers of null compare equal.
            return false; // if eather one is null they aren't equal
                          // to any other object
        }

        if (otherObj instanceof GenericWrapper) {
            GenericWrapper otherWrapper = (GenericWrapper) otherObj;
            // Both the type code and value equality must match; a GenericWrapper(Object) holding
            // an Integer is not equal to GenericWrapper(int) of the same number.
            return this.type == otherWrapper.type
                    && this.wrappedObject.equals(otherWrapper.wrappedObject);
            // NOTE:
            // if true that does not mean that the wrapped object are the
            // same object but only that the wrapped objects have the same
            // value using the equals-Method of Object
        }
        // if otherObj is not of type GenericWrapper they are not equal
        else {
            return false;
        }
    }

}
