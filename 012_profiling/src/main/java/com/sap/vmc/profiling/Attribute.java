/*
 * Holds a named value and prints it as an indented tree. Profiling objects that supply attributes,
 * and arrays, become nested blocks one indent level deeper; anything else is printed as "name:
 * value".
 */
package com.sap.vmc.profiling;

import com.sap.vmc.profiling.util.IndentationPrintStream;

import java.io.PrintStream;

public class Attribute {
	public final String name;
	public final Object value;

	public Attribute(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * A null name drops only the label and still prints the value; a null value prints the label
	 * alone.
	 */
	public void print(PrintStream stream) {
		if (value == null) {
			if (name != null)
				stream.println(name);
		} else if (value instanceof ProfilingObject) {
			ProfilingObject po = (ProfilingObject) value;
			if (name != null)
				stream.print(name);
			Attribute[] attributes = po.getAttributes();
			// An object without attributes collapses to one line; otherwise its attributes recurse
			// one level deeper, and the indent is decreased again afterwards.
			if (attributes == null) {
				if (name != null)
					stream.print(": ");
				stream.println(value.toString());
			} else {
				stream.println();
				IndentationPrintStream.incIndent(stream);
				for (Attribute a : attributes) {
					a.print(stream);
				}
				IndentationPrintStream.decIndent(stream);
			}
		} else if (value instanceof Object[]) {
			Object[] values = (Object[]) value;
			if (name != null)
				stream.println(name);
			IndentationPrintStream.incIndent(stream);
			for (Object v : values) {
				// Null array entries are skipped. Attribute entries print themselves, and any
				// other entry prints through toString.
				if (v != null) {
					if (v instanceof Attribute) {
						Attribute attr = (Attribute) v;
						attr.print(stream);
					} else {
						stream.println(v.toString());
					}
				}
			}
			IndentationPrintStream.decIndent(stream);
		} else {
			if (name != null) {
				stream.print(name);
				stream.print(": ");
			}
			stream.println(value.toString());
		}
	}
}
