package com.sap.vmc.profiling;

import com.sap.vmc.profiling.util.IndentationPrintStream;

import java.io.PrintStream;
import java.io.Serializable;

/**
 * An abstract root of a class hierarchy where every instance is having some
 * attributes. If the attributes need to be printed, then the print method does
 * this self-descriptive.
 * 
 */
public abstract class ProfilingObject implements Serializable {
	/**
	 * @return an attribute array filled with attributes relevant for printing
	 *         the content of an instance of the type.
	 */
	public abstract Attribute[] getAttributes();

	/**
	 * This method adds a string based representation of some type into a
	 * StringBuilder without returning a separated string. This makes some sense
	 * if during the toString method several fields, defined at different
	 * classes, are combined.
	 * 
	 * @param sb
	 *            the StringBuilder, which is used to append the string
	 *            representation of this instance.
	 */
	public abstract void toStringBuilder(StringBuilder sb);

	/**
	 * Builds the string by means of toStringBuilder. If that yields an empty
	 * string, the default Object representation is returned instead.
	 * 
	 * @return a string representation of the instance
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		toStringBuilder(sb);
		String res = sb.toString();
		// An empty result from toStringBuilder falls back to Object.toString, so the printed line
		// is never blank.
		return res.length() > 0 ? res : super.toString();
	}

	/**
	 * Prints the object to the specified print stream. The default
	 * implementation only prints the object (i.e. the result of a toString()
	 * invocation) and the getAttributes() to the stream.
	 * 
	 * @param stream
	 *            the stream to which to print.
	 */
	public void print(PrintStream stream) {
		stream.println(toString());

		Attribute[] attributes = getAttributes();
		// A null attribute array is allowed and prints only the toString line. The indent is
		// raised only around the attributes and is balanced by decIndent.
		if (attributes != null) {
			IndentationPrintStream.incIndent(stream);
			for (Attribute attribute : attributes) {
				attribute.print(stream);
			}
			IndentationPrintStream.decIndent(stream);
		}
	}
}
