/*
 * Represents an array type as an element class plus a nesting depth, both read from a profiling
 * record, and gets its package, class loader and name from that element class. After the
 * superclass reads the id, the constructor reads the depth and then resolves the element class
 * through the mapping information. Arrays declare no fields, so the field counts are zero.
 */
package com.sap.vmc.profiling;

final class ArrayClassObject extends ClassObject {
	private final ClassObject baseClassObject;
	private final short arrayDepth;

	private static final long serialVersionUID = 38616405004543084L;

	ArrayClassObject(ByteConverter byteConverter, MappingInformation mapInfo) {
		super(byteConverter);
		// The depth is an unsigned byte after the id, so it can range from 1 to 255; 0 would mean
		// a non-array class and trips the assertion.
		arrayDepth = byteConverter.readUint8();
		assert arrayDepth > 0;
		baseClassObject = mapInfo.getClassObject(byteConverter);
	}

	@Override
	public int getArrayDimension() {
		return arrayDepth;
	}

	@Override
	public ClassObject getBaseClass() {
		return baseClassObject;
	}

	@Override
	byte[] getPackageNameUTF8() {
		return baseClassObject.getPackageNameUTF8();
	}

	@Override
	public ClassLoaderObject getClassLoader() {
		return baseClassObject.getClassLoader();
	}

	@Override
	public String getName() {
		String baseClassName = baseClassObject.getName();
		// The capacity covers two characters per dimension, e.g. base "String" with depth 2 gives
		// 6 + 4 = 10 for "String[][]".
		StringBuffer result = new StringBuffer(baseClassName.length() + 2 * arrayDepth);
		result.append(baseClassName);

		for (int i = 0; i < arrayDepth; i++) {
			result.append("[]");
		}

		return result.toString();
	}

	@Override
	public String getInstanceFieldName(int offset) {
		assert false;
		return null;
	}

	@Override
	public int getNrOfDeclaredInstanceFields() {
		return 0;
	}

	@Override
	public int getNrOfStaticFields() {
		return 0;
	}

	@Override
	public String getStaticFieldName(int offset) {
		assert false;
		return null;
	}

	@Override
	public boolean hasSameFullName(ClassObject other) {
		// Two arrays match only if their depths are equal and their element classes match by full
		// name; a non-array class never matches.
		if (other instanceof ArrayClassObject) {
			ArrayClassObject tmp = (ArrayClassObject) other;
			if (tmp.arrayDepth != arrayDepth)
				return false;
			return baseClassObject.hasSameFullName(tmp.baseClassObject);
		} else
			return false;
	}

	/**
	 * Ordering compares element classes and depths, so an int[][] against int calls compare(int,
	 * 2, int, 0). Any other class that isn't a NonArrayClassObject is cast to ArrayClassObject,
	 * and both element classes are cast to NonArrayClassObject.
	 */
	public int compareTo(ClassObject other) {
		if (other instanceof NonArrayClassObject)
			return NonArrayClassObject.compare((NonArrayClassObject) baseClassObject, arrayDepth,
					(NonArrayClassObject) other, 0);
		else {
			ArrayClassObject arr = (ArrayClassObject) other;
			return NonArrayClassObject.compare((NonArrayClassObject) baseClassObject, arrayDepth,
					(NonArrayClassObject) arr.baseClassObject, arr.arrayDepth);
		}
	}

	@Override
	public Attribute[] getAttributes() {
		return new Attribute[] { new Attribute("package", getPackageName()), new Attribute("name", getName()),
				new Attribute("id", getId()), new Attribute("base class", baseClassObject),
				new Attribute("dimension", arrayDepth) };
	}
}
