/*
 * Represents a non-array class read from a mapping stream. The constructor takes the class loader
 * and superclass from MappingInformation. It then reads two field counts, the slash-separated full
 * name, and the static and instance offset/name pairs, in that fixed order. Name parts are
 * interned through mapInfo, so hasSameFullName can compare them by reference. Field lookups
 * binary-search offset arrays that readOffsetsAndNames leaves sorted, and instance lookups walk up
 * the superclass chain. compare orders classes by dotted full name, with an array dimension adding
 * a trailing '['.
 */
package com.sap.vmc.profiling;

import com.sap.vmc.profiling.util.UTF8Util;

import java.util.Arrays;

/**
 * Representation of a class which is not used to hold an array of a given type.
 * 
 */
public class NonArrayClassObject extends ClassObject {
    /**
     * Shared empty arrays for classes with no fields of a kind, so the field-count getters return
     * 0 through length without a new allocation.
     */
    private static final int[] emptyIntArray = new int[0];
    private static final byte[][] emptyUTF8Array = new byte[0][];

    /**
     * Simple class name without its package, interned by mapInfo.
     */
    private final byte[] className;
    /**
     * Package with '.' as separator, or an interned empty array when the name had no '/'.
     */
    private final byte[] packageName;
    private final ClassLoaderObject classLoader;

    /**
     * getInstanceFieldName treats null here as the end of the chain.
     */
    private final NonArrayClassObject superClass;
    private final byte[][] staticFieldName;
    private final byte[][] instanceFieldName;
    /**
     * Sorted ascending by readOffsetsAndNames; entry i matches name i in the parallel name array.
     */
    private final int[] staticFieldOffset;
    private final int[] instanceFieldOffset;

    private static final long serialVersionUID = -3729976481727760461L;

    NonArrayClassObject(ByteConverter byteConverter, MappingInformation mapInfo) {
        super(byteConverter);

        classLoader = mapInfo.getClassLoaderObject(byteConverter);

        assert classLoader != null;

        // The cast requires the superclass entry to be a non-array class.
        superClass = (NonArrayClassObject) mapInfo.getClassObject(byteConverter);
        
        // Read number of static and instance fields
        int nrOfStaticFields = byteConverter.readUint16();
        int nrOfInstanceFields = byteConverter.readUint16();
        
        // The class name can either contain a package or not; package parts are
        // separated by '/'.
        byte[] name = byteConverter.readUTF();
        
        // Scans backwards for the last '/', stopping before index 0. For "java/lang/String"
        // (length 16) it finds 9, giving class name length 16-9-1=6 ("String") and package
        // "java/lang", later "java.lang".
        int lastDotPosition = -1;
        for (int i = name.length - 1; i > 0; i--) {
            if (name[i] == '/') {
                lastDotPosition = i;
                break;
            }
        }

        // With no '/', lastDotPosition is -1 and the whole name is copied.
        byte[] className = new byte[name.length - lastDotPosition - 1];
        System.arraycopy(name, lastDotPosition + 1, className, 0, className.length);

        // Interning gives equal names one shared array, which hasSameFullName depends on.
        this.className = mapInfo.intern(className);

        if (lastDotPosition == -1) {
            // no package
            this.packageName = mapInfo.intern(new byte[0]);
        }
        else {
            byte[] packageName = new byte[lastDotPosition];
            System.arraycopy(name, 0, packageName, 0, packageName.length);
            for (int i = 0; i < packageName.length; i++) {
                if (packageName[i] == '/') {
                    packageName[i] = '.';
                }
            }
            this.packageName = mapInfo.intern(packageName);
        }
               
        if (nrOfStaticFields == 0) {
            staticFieldOffset = emptyIntArray;
            staticFieldName = emptyUTF8Array;
        }
        else {
            staticFieldOffset = new int[nrOfStaticFields];
            staticFieldName = new byte[nrOfStaticFields][];
            // Static entries come before instance entries in the stream, so this call must run
            // first.
            readOffsetsAndNames(staticFieldOffset, staticFieldName, byteConverter);
        }
        if (nrOfInstanceFields == 0) {
            instanceFieldOffset = emptyIntArray;
            instanceFieldName = emptyUTF8Array;
        }
        else {
            instanceFieldOffset = new int[nrOfInstanceFields];
            instanceFieldName = new byte[nrOfInstanceFields][];
            readOffsetsAndNames(instanceFieldOffset, instanceFieldName, byteConverter);
        }
    }

    @Override
    public int getArrayDimension() {
        return 0;
    }

    @Override
    public String getName() {
        return UTF8Util.asString(className);
    }

    @Override
    public ClassObject getBaseClass() {
        return this;
    }

    @Override
    byte[] getPackageNameUTF8() {
        return packageName;
    }

    @Override
    public ClassLoaderObject getClassLoader() {
        return classLoader;
    }

    @Override
    public int getNrOfStaticFields() {
        return staticFieldName.length;
    }

    @Override
    public int getNrOfDeclaredInstanceFields() {
        return instanceFieldName.length;
    }

    @Override
    public String getStaticFieldName(int offset) {
        // binarySearch relies on the sorted offsets; an offset with no exact match gives null.
        int index = Arrays.binarySearch(staticFieldOffset, offset);
        String result = null;
        if (index >= 0) {
            result = UTF8Util.asString(staticFieldName[index]);
        }
        else {
            index = -1;
        }
        return result;
    }

    @Override
    public String getInstanceFieldName(int offset) {
        NonArrayClassObject clazz = this;
        String result;
        do {
            // An offset below this class's lowest field offset, or a class with no fields, sends
            // the search to the superclass. Example: superclass fields at 8 and 12, subclass field
            // at 16; offset 12 is below 16, so the superclass finds it at index 1. An offset
            // inside this class's range that matches nothing returns null without checking
            // ancestors.
            if (clazz.instanceFieldOffset.length == 0 || offset < clazz.instanceFieldOffset[0]) {
                clazz = clazz.superClass;
            }
            else {
                int index = Arrays.binarySearch(clazz.instanceFieldOffset, offset);
                if (index >= 0) {
                    result = UTF8Util.asString(clazz.instanceFieldName[index]);
                }
                else {
                    index = -1;
                    result = null;
                }
                return result;
            }
        } while (clazz != null);
        // Reached when the superclass chain runs out without a class covering the offset.
        return null;        
    }

    @Override
    public boolean hasSameFullName(ClassObject other) {
        if (other instanceof NonArrayClassObject) {
            NonArrayClassObject tmp = (NonArrayClassObject) other;
            // Reference comparison, valid because both names come from mapInfo.intern.
            if (className != tmp.className) {
                return false;
            }
            return packageName == tmp.packageName;
        }
        return false;
    }

    /**
     * Any other kind of ClassObject is cast to ArrayClassObject and compared through its base
     * class and dimension, with this class at dimension 0.
     */
    public int compareTo(ClassObject other) {
        if (other instanceof NonArrayClassObject) {
            return compare(this, 0, (NonArrayClassObject) other, 0);
        }
        // The other instance is an ArrayClassObject
        ArrayClassObject arr = (ArrayClassObject) other;
        return compare(this, 0, (NonArrayClassObject) arr.getBaseClass(), arr.getArrayDimension());
    }

    /**
     * Compares byte by byte the sequence package, '.', class name (class name alone when the
     * package is empty), then one '[' if the dimension is above 0, then the end marker -0x8000.
     * The marker is below every byte value (-128..127), so a name that is a prefix of another
     * sorts first. Bytes are signed, so non-ASCII bytes sort before ASCII ones. Example: equal
     * names with dimensions 0 and 1 reach the marker against '[' and give a negative result, so
     * the non-array sorts first.
     */
    static int compare(NonArrayClassObject o1, int dim1, NonArrayClassObject o2, int dim2) {
        int r, i1 = 0;
        byte[] name1 = o1.packageName;

        boolean inName1 = false;
        if (name1.length == 0) {
            name1 = o1.className;
            inName1 = true;
        }

        int i2 = 0;
        byte[] name2 = o2.packageName;

        boolean inName2 = false;
        if (name2.length == 0) {
            name2 = o2.className;
            inName2 = true;
        }

        // Special compare to deal with arrays. If both names are finished, then
        // treat arrays bigger than non-arrays.
        int c1;
        do {
            // Get next character
            if (i1 < name1.length) {
                c1 = name1[i1++];
            }
            else {
                if (!inName1) {
                    // Start class name
                    c1 = '.';
                    name1 = o1.className;
                    i1 = 0;
                    inName1 = true;
                }
                else {
                    // End of string reached
                    if (dim1 > 0) {
                        c1 = '[';
                        // Cleared so the next step after '[' yields the end marker.
                        dim1 = 0;
                    }
                    else {
                        c1 = -0x8000;
                    }
                }
            }

            // Get next character
            int c2;
            if (i2 < name2.length) {
                c2 = name2[i2++];
            }
            else {
                if (!inName2) {
                    // Start class name
                    c2 = '.';
                    name2 = o2.className;
                    i2 = 0;
                    inName2 = true;
                }
                else {
                    // End of string reached
                    if (dim2 > 0) {
                        c2 = '[';
                        dim2 = 0;
                    }
                    else {
                        c2 = -0x8000;
                    }
                }
            }

            // Compare both characters -> return if not equal
            r = c1 - c2;
            if (r != 0) {
                return r;
            }
        } while (c1 != -0x8000);

        return 0;
    }

    /**
     * Reads a uint16 offset and then a UTF name for each entry. If any offset is lower than the
     * one before it, an exchange sort orders the entries by offset and swaps names alongside. The
     * field lookups need this order for their binary search.
     */
    private void readOffsetsAndNames(int[] offsets, byte[][] names, ByteConverter byteConverter) {
        int length = offsets.length;
        boolean isSorted = true;
        for (int i = 0; i < length; i++) {
            offsets[i] = byteConverter.readUint16();
            names[i] = byteConverter.readUTF();
            if (i > 0 && offsets[i - 1] > offsets[i]) {
                isSorted = false;
            }
        }
        if (!isSorted) {
            // Simple exchange sort by offset, keeping names in step
            for (int i = 0; i < length; i++) {
                for (int j = i + 1; j < length; j++) {
                    if (offsets[i] > offsets[j]) {
                        int tmpOffset = offsets[i];
                        offsets[i] = offsets[j];
                        offsets[j] = tmpOffset;
                        byte[] tmpName = names[i];
                        names[i] = names[j];
                        names[j] = tmpName;
                    }
                }
            }
        }
    }

    @Override
    public Attribute[] getAttributes() {
        // Supplies the attributes shown by print. superClass and classLoader are passed as objects
        // rather than strings.
        return new Attribute[] {
                new Attribute("package", getPackageName()),
                new Attribute("name", getName()), 
                new Attribute("id", getId()), 
                new Attribute("static fields", UTF8Util.asStrings(staticFieldName)),
                new Attribute("declared instance fields", UTF8Util.asStrings(instanceFieldName)), 
                new Attribute("super class", superClass),
                new Attribute("class loader", classLoader) 
        };
    }
}
