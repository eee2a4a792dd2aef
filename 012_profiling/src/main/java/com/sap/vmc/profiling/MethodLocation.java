/*
 * Pairs a method with a line number as an immutable profiling value, printed as the method text
 * followed by ':' and the line, with 0xFFFF standing for an unknown line that is left out of the
 * text.
 */
package com.sap.vmc.profiling;

import java.io.PrintStream;
import java.io.Serializable;

public final class MethodLocation extends ProfilingObject implements Serializable {
	
	private static final long serialVersionUID = -4624567850965521650L;

	public MethodObject getMethod() {
		return methodObject;
	}
	
	public int getLineNumber() {
		return lineNumber;
	}
	
	public void print(final PrintStream stream) {
		stream.print(toString());
	}
	
	public String toString() {
		final StringBuffer buffer = new StringBuffer(methodObject.toString());
		if (lineNumber != 0xFFFF) {
			buffer.append(":"); //$NON-NLS-1$
			buffer.append(lineNumber);
		}
		return buffer.toString();
	}

	MethodLocation(final MethodObject methodObject, final int lineNumber) {
		this.methodObject = methodObject;
		this.lineNumber = lineNumber;
		assert methodObject != null;
	}

	MethodLocation getNext() {
		return next;
	}
	
	void setNext(final MethodLocation next) {
		this.next = next;
	}
	
	private final MethodObject methodObject;
	private final int lineNumber;
	/**
	 * Mutable link read and written by MappingInformation's MethodLocationHashTableImpl.
	 */
	private MethodLocation next;
	
	public int hashCode() {
		final int hash = methodObject.hashCode() ^ lineNumber;
		return hash;
	}

	public void toStringBuilder(StringBuilder sb) {
		methodObject.toStringBuilder(sb);
		if (lineNumber != 0xFFFF) {
			sb.append(":"); //$NON-NLS-1$
			sb.append(lineNumber);
		}
	}
	
	public Attribute[] getAttributes() {
		return new Attribute[] {
			new Attribute("method", methodObject),
			new Attribute("line nr.", lineNumber != 0xFFFF ? Integer.toString(lineNumber) : "unknown"),
		};
	}
	
}
