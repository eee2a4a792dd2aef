/*
 * A root entry whose category is unknown or has no dedicated class. It has no constructor or
 * state, so every instance prints the same text.
 */
package com.sap.vmc.profiling.memory.ref;

import java.io.PrintStream;

/**
 * An entry in an unknown/unimplemented root category.
 */
public class UnknownRootEntry extends RootEntry
{
	private static final long serialVersionUID = 1395682807294054832L;

	@Override
	public int getType()
	{
		// Constant type code, the same for every instance.
		return 7;
	}

	@Override
	public void print(PrintStream stream)
	{
		stream.println("stored in an unknown root type");
	}

	@Override
	public void toStringBuilder(StringBuilder sb)
	{
		// Matches print but without the line terminator.
		sb.append("stored in an unknown root type");
	}
}
