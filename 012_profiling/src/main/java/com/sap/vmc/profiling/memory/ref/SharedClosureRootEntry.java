package com.sap.vmc.profiling.memory.ref;

import java.io.PrintStream;

/**
 * An entry indicating that the current object is the root of a shared closure.
 */
public class SharedClosureRootEntry extends LinkEntry
{
    private static final long serialVersionUID = -4267436297852001708L;

    SharedClosureRootEntry(ObjectEntry prev)
    {
        super(prev);
    }

    @Override
    public int getType()
    {
        // The link type 3 is this entry's own number and is unrelated to the stream tag 0x45.
        return 3;
    }

    @Override
    public void print(PrintStream stream)
    {
        // No trailing newline is printed, because the contained object's description continues on
        // the same line.
        stream.print("is the root of the shared closure, which contains ");
    }

    @Override
    public void toStringBuilder(StringBuilder sb)
    {
        sb.append("is the root of the shared closure, which contains");
    }
}
