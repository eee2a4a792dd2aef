/*
 * Identifies a loaded class by its name together with a ClassLoaderIdentifier, so classes of the
 * same name from different loaders stay apart. Instances sort first by loader address and then by
 * class name. Two instances are equal only when the runtime class, the name and the loader
 * identifier all match.
 */
package com.sap.vmc.core.monitor;

import java.io.Serializable;

public class ClassIdentifier implements Serializable, Comparable {

	private final String name;

	private final ClassLoaderIdentifier classLoader;

	/**
	 * A bootstrap class has a null loader, which the ClassLoaderIdentifier constructor turns into
	 * the bootstrap name and address 0.
	 */
	public ClassIdentifier(Class clazz) {
		this(
			clazz.getName(),
			new ClassLoaderIdentifier(clazz.getClassLoader()));
	}

	public ClassIdentifier(
		String name,
		ClassLoaderIdentifier classLoader) {

		if (name == null) {
			throw new NullPointerException("name is null");
		}

		if (classLoader == null) {
			throw new NullPointerException("classLoader is null");
		}

		this.classLoader = classLoader;
		this.name = name;
	}

	public ClassLoaderIdentifier getClassLoaderIdentifier() {
		return classLoader;
	}

	public String getName() {
		return name;
	}

	// Interface Comparable

	/**
	 * @see Comparable#compareTo(Object)
	 */
	public int compareTo(Object o) {
		// The loader order wins; the name decides only between classes whose loader addresses are
		// equal.
		ClassIdentifier tmp = (ClassIdentifier) o;

		int loaderCompare = classLoader.compareTo(
														   tmp.getClassLoaderIdentifier());
		if (loaderCompare != 0) {
			return loaderCompare;
		}
		return name.compareTo(tmp.getName());
	}

	// Interface Object

	/**
	 * @see Object#equals(Object)
	 */
	public boolean equals(Object obj) {
		if (! obj.getClass().equals(this.getClass())) {
			return false;
		}

		ClassIdentifier tmpIdentifier = (ClassIdentifier) obj;

		if (this.getName().equals(tmpIdentifier.getName()) &&
			this.getClassLoaderIdentifier()
				.equals(tmpIdentifier.getClassLoaderIdentifier())) {

			return true;
		}

		return false;
	}

	/**
	 * @see Object#hashCode()
	 */
	public int hashCode() {
		// Combines the same two values that equals compares, so equal instances get equal hashes.
		return this.getName().hashCode()
			^ this.getClassLoaderIdentifier().hashCode();
	}

	/**
	 * @see Object#toString()
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("ClassIdentifier [classLoader=\"");
		buffer.append(classLoader.toString());
		buffer.append("\", name=\"");
		buffer.append(name);
		buffer.append("\"]");
		return buffer.toString();
	}
}
