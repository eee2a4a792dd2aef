/*
 * A reference-chain link from a class object to its superclass. The predecessor entry goes to
 * LinkEntry, and both print forms emit the same fixed phrase.
 */
package com.sap.vmc.profiling.memory.ref;

import java.io.PrintStream;

/**
 * A link from a class object to its superclass
 */
public class SuperClassEntry extends LinkEntry
{
	private static final long serialVersionUID = 4372988994797012452L;

	SuperClassEntry(ObjectEntry prev)
	{
		super(prev);
	}

	@Override
	public int getType()
	{
		// Type code that sets this link kind apart from the other LinkEntry subclasses.
		return 6;
	}

	@Override
	public void print(PrintStream stream)
	{
		stream.println("is the superclass of");
	}

	@Override
	public void toStringBuilder(StringBuilder sb)
	{
		// Unlike print, no line break is appended here.
		sb.append("is the superclass of");
	}
}
