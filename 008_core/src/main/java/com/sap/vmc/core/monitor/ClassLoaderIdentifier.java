package com.sap.vmc.core.monitor;

import com.sap.vmc.core.FactoryBase;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

import java.io.Serializable;

/**
 * Identifies a class loader by the address the delegate reports plus the loader's class name; the
 * bootstrap loader, which is null, maps to a fixed name and address 0.
 */
public class ClassLoaderIdentifier implements Serializable, Comparable {

	// The name used to identify the bootstrap classloader (needed
	// because it is <code>null</code>).
	public final static String BOOTSTRAP_CLASSLOADER_NAME = "<bootstrap>";

	// The address used to identify the bootstrap classloader (needed
	// because it is <code>null</code>).
	public final static long BOOTSTRAP_CLASSLOADER_ADDRESS = 0;

	// Interface to access the Implementation for Addresses.
	protected static interface ClassLoaderIdentifierDelegate {

		/**
		 * Return the address of the given class loader.
		 */
		long getAddress(ClassLoader classLoader);
	}

	/**
	 * Resolved once per class load; stays null if no implementation class is found, and then any
	 * non-null loader passed to the ClassLoader constructor throws a NullPointerException.
	 */
	private static ClassLoaderIdentifierDelegate delegate =
		Factory.getInstance();

	private long address;

	private String name;

	/**
	 * Leaves name null and address 0, so equals, hashCode and toString need the fields set before
	 * use.
	 */
	protected ClassLoaderIdentifier() {
	}

	public ClassLoaderIdentifier(ClassLoader classLoader) {
		if (classLoader != null) {
			name = classLoader.getClass().getName();
			address = delegate.getAddress(classLoader);
		}
		else {
			name = BOOTSTRAP_CLASSLOADER_NAME;
			address = BOOTSTRAP_CLASSLOADER_ADDRESS;
		}
	}

	public ClassLoaderIdentifier(long address, String name) {
		if (name == null) {
			throw new NullPointerException(
				"name is null");
		}

		// Address 0 and the bootstrap name must appear together; either one without the other is
		// rejected.
		if (address == BOOTSTRAP_CLASSLOADER_ADDRESS &&
			! name.equals(BOOTSTRAP_CLASSLOADER_NAME)) {

			throw new IllegalArgumentException(
				"Address \"0\" only allowed for the bootstrap class loader" +
				"(parameter name=\"" + name + "\")");
		}

		if (name.equals(BOOTSTRAP_CLASSLOADER_NAME) &&
			address != BOOTSTRAP_CLASSLOADER_ADDRESS) {

			throw new IllegalArgumentException(
				"Address for the bootstrap class loader must be 0" +
				"(parameter address=\"" + address + "\")");
		}

		this.address = address;
		this.name = name;
	}

	public long getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	// Interface Comparable

	/**
	 * @see Comparable#compareTo(Object)
	 */
	public int compareTo(Object o) {
		ClassLoaderIdentifier tmp = (ClassLoaderIdentifier) o;

		// Orders by address alone, so two identifiers with equal addresses but different names
		// compare as 0 while equals returns false.
		if (address == tmp.getAddress()) {
			return 0;
		}

		if (address > tmp.getAddress()) {
			return 1;
		}

		return -1;
	}

	// Interface Object

	/**
	 * @see Object#equals(Object)
	 */	
	public boolean equals(Object obj) {
		if (! obj.getClass().equals(this.getClass())) {
			return false;
		}

		ClassLoaderIdentifier tmpIdentifier = (ClassLoaderIdentifier) obj;
		
		if (tmpIdentifier.getAddress() == this.getAddress() &&
			tmpIdentifier.getName().equals(this.getName())) {

			return true;
		}

		return false;
	}

	/**
	 * @see Object#hashCode()
	 */
	public int hashCode() {
		// Folds the 64-bit address into 32 bits by XOR of its low and high halves, e.g.
		// 0x0000000100000002 gives 1 ^ 2 = 3.
		int addressHash =
			  (int) (this.getAddress() & 0xFFFFFFFF)
			^ (int) (this.getAddress() >> 32);

		return addressHash ^ this.getName().hashCode();
	}

	/**
	 * @see Object#toString()
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("ClassLoaderIdentifier [address=\"");
		buffer.append(address);
		buffer.append("\", name=\"");
		buffer.append(name);
		buffer.append("\"]");
		return buffer.toString();
	}

	// Helper class, only needed to delegate the access to the Factory.
	static class Factory extends FactoryBase {

		/**
		 * Create an instance of the appropriate address provider
		 * for the current VM.
		 */
		static ClassLoaderIdentifierDelegate getInstance() {
			// Returns null on lookup failure after tracing it, instead of throwing from the static
			// initializer.
			ClassLoaderIdentifierDelegate delegate = null;

			try {
				delegate = (ClassLoaderIdentifierDelegate) createImplementation(
					ClassLoaderIdentifierDelegate.class);
			}
			catch (ClassNotFoundException e) {
				Tracer tracer = TracerFactory.getTracer(
					ClassLoaderIdentifier.class);

				tracer.trace(
					"Cannot find an implementation class for the" +
						" \"ClassLoaderIdentifierDelegate\" interface",
					e);
			}

			return delegate;
		}
	}
}
