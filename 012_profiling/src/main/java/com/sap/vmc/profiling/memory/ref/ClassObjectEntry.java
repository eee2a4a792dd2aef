/*
 * Object entry for a chain node that is itself a class object: it keeps the class it represents
 * apart from the node's own class and serves both through ObjectEntry accessors. prev walks back
 * one chain entry, while prevObject delegates to that entry to reach the nearest earlier object.
 * Printing names the represented class and its loader.
 */
package com.sap.vmc.profiling.memory.ref;

import com.sap.vmc.profiling.ClassLoaderObject;
import com.sap.vmc.profiling.ClassObject;
import com.sap.vmc.profiling.SharedClosureVersion;
import com.sap.vmc.profiling.StackTrace;

import java.io.PrintStream;

public class ClassObjectEntry extends ObjectEntry {

	private static final long serialVersionUID = -9125306199324372404L;

	ClassObjectEntry(RefChainEntry prev, ClassObject representedClassObject,
			ClassObject classObject, StackTrace stackTrace, long objectId,
			boolean isInRom) {
		this.prev = prev;
		this.representedClassObject = representedClassObject;
		this.classObject = classObject;
		this.stackTrace = stackTrace;
		this.objectId = objectId;
		this.isInRom = isInRom;
	}

	@Override
	public RefChainEntry prev() {
		return prev;
	}

	@Override
	public ObjectEntry prevObject() {
		// Delegates instead of returning prev; when prev is a LinkEntry this yields the object
		// that link hangs from.
		return prev.prevObject();
	}

	@Override
	public ClassObject asClass() {
		// The described class, unlike getClassObject, which returns the class of this object
		// itself.
		return representedClassObject;
	}

	@Override
	public ClassLoaderObject asClassLoader() {
		// A class object entry is never reported as a class loader, shared closure version or
		// shared closure root.
		return null;
	}

	@Override
	public ClassObject getClassObject() {
		return classObject;
	}

	@Override
	public long getObjectId() {
		return objectId;
	}

	@Override
	public SharedClosureVersion getSharedClosureVersion() {
		return null;
	}

	@Override
	public StackTrace getStackTrace() {
		return stackTrace;
	}

	@Override
	public boolean isInRom() {
		return isInRom;
	}

	@Override
	public boolean isSharedClosureRoot() {
		return false;
	}

	@Override
	public void print(PrintStream stream) {
		// Requires representedClassObject and its class loader to be non-null, or a
		// NullPointerException is thrown here and in toStringBuilder.
		stream.print("class " + representedClassObject.getFullName() + " (loader "); //$NON-NLS-1$ //$NON-NLS-2$
		representedClassObject.getClassLoader().print(stream);
		stream.println(")"); //$NON-NLS-1$
	}

	@Override
	public void toStringBuilder(StringBuilder sb) {
		sb.append("class "); //$NON-NLS-1$
		representedClassObject.toStringBuilder(sb);
		sb.append(" (loader "); //$NON-NLS-1$
		representedClassObject.getClassLoader().toStringBuilder(sb);
		sb.append(")"); //$NON-NLS-1$
	}

	private final RefChainEntry prev;
	private final ClassObject representedClassObject;
	private final ClassObject classObject;
	private final StackTrace stackTrace;
	private final long objectId;
	private final boolean isInRom;

}
