package com.sap.vmc.profiling.memory.ref;

import java.io.PrintStream;

/**
 * An entry indicating that the current object is loaded by the shared class loader.
 */
public class SharedLoadedEntry extends LinkEntry
{
    private static final long serialVersionUID = 1375132501794379007L;

    SharedLoadedEntry(ObjectEntry prev)
    {
        super(prev);
    }

    @Override
    public int getType()
    {
        // The link type 4 is distinct from the stream tag 0x47.
        return 4;
    }

    @Override
    public void print(PrintStream stream)
    {
        // Unlike SharedClosureRootEntry, this line ends with a newline.
        stream.println("is loaded by the shared class loader");
    }

    @Override
    public void toStringBuilder(StringBuilder sb)
    {
        sb.append("is loaded by the shared class loader");
    }
}
