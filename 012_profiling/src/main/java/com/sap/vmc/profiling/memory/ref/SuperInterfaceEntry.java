/*
 * A reference-chain link from a class object to one of its superinterfaces. The predecessor goes
 * to LinkEntry, and both output methods write one fixed phrase.
 */
package com.sap.vmc.profiling.memory.ref;

import java.io.PrintStream;

/**
 * A link from a class object to its superinterface
 */
public class SuperInterfaceEntry extends LinkEntry
{
	private static final long serialVersionUID = -264073196091473069L;

	SuperInterfaceEntry(ObjectEntry prev)
	{
		super(prev);
	}

	@Override
	public int getType()
	{
		// Fixed type code for this link kind.
		return 7;
	}

	@Override
	public void print(PrintStream stream)
	{
		stream.println("is a superinterface of");
	}

	@Override
	public void toStringBuilder(StringBuilder sb)
	{
		// Same text as print, but without the trailing line break.
		sb.append("is a superinterface of");
	}
}
