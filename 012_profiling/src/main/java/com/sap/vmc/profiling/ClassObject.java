/*
 * Base for array and non-array classes read from profiling data. It stores the id, which is read
 * first by the constructor before subclasses read their own fields. It builds full names as
 * package plus '.' plus name and hashes on the id. Subclasses supply the name, package bytes,
 * loader, dimensions and fields.
 */
package com.sap.vmc.profiling;

import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;
import java.io.Serializable;

public abstract class ClassObject  extends ProfilingObject implements Comparable<ClassObject>, Serializable {
	private final long id;

	ClassObject(ByteConverter byteConverter) {
		id = byteConverter.readInt64();
	}

	public final long getId() {
		return id;
	}
	
	public boolean isSharedClass(){
		return getClassLoader().isSharedClassLoader();
	}

	public abstract String getName();
	public final String getPackageName() {
		return UTF8Util.asString(getPackageNameUTF8());
	}
	
	abstract byte[] getPackageNameUTF8();

	/**
	 * An empty package adds no dot, so a class in the default package is just its name.
	 */
	public final String getFullName() {
		StringBuffer result = new StringBuffer(getPackageName());
		if (result.length() > 0) {
			result.append('.');
		}
		result.append(getName());
		return result.toString();
	}

	public abstract int getArrayDimension();
	public abstract ClassObject getBaseClass();
	public abstract ClassLoaderObject getClassLoader();
	public abstract int getNrOfStaticFields();
	public abstract int getNrOfDeclaredInstanceFields();
	public abstract String getStaticFieldName(int offset);
	public abstract String getInstanceFieldName(int offset);

	public final boolean isInSamePackage(ClassObject other){
		// Compares the array references, so the result is true only when both classes return the
		// same byte array instance.
		return other.getPackageNameUTF8() == getPackageNameUTF8();
	}

	public abstract boolean hasSameFullName(ClassObject other);
	
	@Override
	public final void print(PrintStream stream) {
		stream.print(toString());
	}

	@Override
	public int hashCode() {
		int hash = ((int) (id >> 32)) ^ ((int) id);
		return hash;
	}
	/**
	 * Appends the loader through its own string form, e.g. "java.lang.String@<bootstrap>#0".
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer(getFullName());
		buffer.append('@');
		buffer.append(getClassLoader());
		return buffer.toString();
	}

	@Override
	public void toStringBuilder(StringBuilder sb) {
		sb.append(getFullName());
	}
}
