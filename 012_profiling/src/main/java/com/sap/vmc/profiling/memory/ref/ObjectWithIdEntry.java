/*
 * Object entry that extends the ID-less form with a known object ID, overriding only the ID getter
 * and the two output methods.
 */
package com.sap.vmc.profiling.memory.ref;

import com.sap.vmc.profiling.ClassObject;
import com.sap.vmc.profiling.StackTrace;

import java.io.PrintStream;

public class ObjectWithIdEntry extends ObjectWithoutIdEntry {

	private static final long serialVersionUID = 117183405972901746L;
	private final long objectId;

	ObjectWithIdEntry(ClassObject classObject, RefChainEntry prev,
			StackTrace stackTrace, long objectId) {
		super(classObject, prev, stackTrace);
		this.objectId = objectId;
	}

	@Override
	public long getObjectId() {
		return objectId;
	}

	@Override
	public void print(PrintStream stream) {
		// Appends the loader through string concatenation, whereas toStringBuilder uses the
		// loader's own toStringBuilder.
		stream.println(getClassObject().getFullName() + " (loader " + getClassObject().getClassLoader() + ", id " + //$NON-NLS-1$ //$NON-NLS-2$
				getObjectId() + ")"); //$NON-NLS-1$
	}

	@Override
	public void toStringBuilder(StringBuilder sb) {
		toStringBuilder(classObject, objectId, sb);
	}

	/**
	 * For id 42 this appends the class text, then ", id 42 (loader ", the loader text and ")".
	 */
	static void toStringBuilder(ClassObject classObject, long id,
			StringBuilder sb) {
		classObject.toStringBuilder(sb);
		sb.append(", id "); //$NON-NLS-1$
		sb.append(id);
		sb.append(" (loader "); //$NON-NLS-1$
		classObject.getClassLoader().toStringBuilder(sb);
		sb.append(")"); //$NON-NLS-1$
	}

}
