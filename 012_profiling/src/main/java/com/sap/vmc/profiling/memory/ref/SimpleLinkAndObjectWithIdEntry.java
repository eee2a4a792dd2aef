/*
 * A single entry that stands for both a link (an instance field or an array slot) and the object
 * with an id it leads to. It extends the id-less combined entry by storing the object id.
 */
package com.sap.vmc.profiling.memory.ref;

import com.sap.vmc.profiling.ClassObject;
import com.sap.vmc.profiling.StackTrace;

import java.io.PrintStream;

/**
 * Class for combined object and link entries
 */
public class SimpleLinkAndObjectWithIdEntry extends SimpleLinkAndObjectWithoutIdEntry
{
    private static final long serialVersionUID = -5090971726786221332L;
    private final long objectId;

    SimpleLinkAndObjectWithIdEntry(ClassObject classObject,
                                   ObjectEntry prev,
                                   StackTrace stackTrace,
                                   int linkIndex,
                                   long objectId)
    {
        super(classObject, prev, stackTrace, linkIndex);
        this.objectId = objectId;
    }
    
    /**
     * Counts as 2 because readReferenceChain adds this value to its loop counter, which must reach
     * the nrOfEntries read from the stream.
     */
    @Override
    int getNrOfRepresentedEntries()
    {
        return 2;
    }
    
    @Override
    public long getObjectId()
    {
        return objectId;
    }

    /**
     * Prints through a temporary ObjectWithIdEntry built from the same values, so the output
     * matches a standalone object entry.
     */
    @Override
    public void print(PrintStream stream)
    {
        new ObjectWithIdEntry(getClassObject(), prev(), getStackTrace(), getObjectId()).print(stream);
    }
    
    @Override
    public void toStringBuilder(StringBuilder sb)
    {
        // Formats only the class and the id; the link index is left out.
        ObjectWithIdEntry.toStringBuilder(classObject,
                                          objectId,
                                          sb);
    }
}
