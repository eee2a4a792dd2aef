/*
 * Root entry for references held by a named shared referent. The name is read once as UTF-8 at
 * construction and appears only in the toStringBuilder output.
 */
package com.sap.vmc.profiling.memory.ref;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;

/**
 * Root entry marking objects that are reachable from a shared referent.
 */
public class SharedReferentEntry extends RootEntry
{
    private static final long serialVersionUID = 2293236074519164031L;

    private final String name;

    /**
     * Reads a UTF-8 value with readNonEmptyUTF and converts it to a String. getName documents that
     * the result may be null, and toStringBuilder handles that case.
     */
    SharedReferentEntry(ByteConverter byteConverter)
    {
        this.name = UTF8Util.asString(byteConverter.readNonEmptyUTF());
    }

    @Override
    public int getType()
    {
        return ROOT_TYPE_SHARED_REFERENT;
    }

    /**
     * @return name of the shared referent; may be null.
     */
    public String getName()
    {
        return name;
    }

    @Override
    public void print(PrintStream stream)
    {
        // Unlike toStringBuilder, this output omits the name.
        stream.println("stored in a shared referent");
    }

    @Override
    public void toStringBuilder(StringBuilder sb)
    {
        if (name == null)
        {
            sb.append("stored in a shared referent without name");
        }
        else
        {
            sb.append("stored in a shared referent ");
            sb.append(name);
        }
    }
}
