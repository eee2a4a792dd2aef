/*
 * Object entry for a chain node whose object ID is unknown: it holds the object's class, the
 * previous chain entry and an allocation stack trace. Every other ObjectEntry query gets a fixed
 * answer: ID -1, not a class, not a class loader, not in ROM, no shared closure version and not a
 * shared closure root. ObjectWithIdEntry reuses these fields and overrides the ID and output.
 */
package com.sap.vmc.profiling.memory.ref;

import com.sap.vmc.profiling.ClassLoaderObject;
import com.sap.vmc.profiling.ClassObject;
import com.sap.vmc.profiling.SharedClosureVersion;
import com.sap.vmc.profiling.StackTrace;

import java.io.PrintStream;

/**
 * This entry represents an object in a reference chain if its ID is not known.
 */
public class ObjectWithoutIdEntry extends ObjectEntry {

	private static final long serialVersionUID = 726565092254652096L;

	ObjectWithoutIdEntry(ClassObject classObject, RefChainEntry prev,
			StackTrace stackTrace) {
		this.classObject = classObject;
		this.prev = prev;
		this.stackTrace = stackTrace;
	}

	@Override
	public RefChainEntry prev() {
		return prev;
	}

	@Override
	public ObjectEntry prevObject() {
		// Delegates to prev, so the result is the nearest earlier object as prev defines it.
		return prev.prevObject();
	}

	@Override
	public ClassObject getClassObject() {
		return classObject;
	}

	@Override
	public ClassObject asClass() {
		return null;
	}

	@Override
	public ClassLoaderObject asClassLoader() {
		return null;
	}

	@Override
	public long getObjectId() {
		// -1 is the ObjectEntry value for an unused ID.
		return -1;
	}

	@Override
	public SharedClosureVersion getSharedClosureVersion() {
		return null;
	}

	@Override
	public boolean isSharedClosureRoot() {
		return false;
	}

	@Override
	public StackTrace getStackTrace() {
		return stackTrace;
	}

	@Override
	public boolean isInRom() {
		return false;
	}

	@Override
	public void print(PrintStream stream) {
		stream.println(getClassObject().getFullName() + " (loader " + getClassObject().getClassLoader() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void toStringBuilder(StringBuilder sb) {
		toStringBuilder(classObject, sb);
	}

	/**
	 * Produces the class text followed by " (loader ", the loader text and ")", the same shape as
	 * the ID variant without the id part.
	 */
	static void toStringBuilder(ClassObject classObject, StringBuilder sb) {
		classObject.toStringBuilder(sb);
		sb.append(" (loader "); //$NON-NLS-1$
		classObject.getClassLoader().toStringBuilder(sb);
		sb.append(")"); //$NON-NLS-1$
	}

	/**
	 * Protected so ObjectWithIdEntry can pass it to its own static formatter.
	 */
	protected final ClassObject classObject;
	private final RefChainEntry prev;
	private final StackTrace stackTrace;

}
