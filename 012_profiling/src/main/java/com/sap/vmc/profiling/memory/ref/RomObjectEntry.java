/*
 * Represents a heap object that lives in ROM, either alone or as a member or root of a shared
 * closure. readChainEntry builds it for tag 0x22 (no closure), 0x23 (closure member) and 0x24
 * (closure root), passing the preceding chain entry. It answers the ObjectEntry queries with fixed
 * values: no object id (-1), no stack trace, no class or loader view, and always in ROM. The
 * static toStringBuilder takes plain values, so callers holding only a class, a closure and a root
 * flag can produce the same text.
 */
package com.sap.vmc.profiling.memory.ref;

import com.sap.vmc.profiling.ClassLoaderObject;
import com.sap.vmc.profiling.ClassObject;
import com.sap.vmc.profiling.SharedClosureVersion;
import com.sap.vmc.profiling.StackTrace;

import java.io.PrintStream;

/**
 * Class for entries representing objects from the ROM hdat file.
 */
public class RomObjectEntry extends ObjectEntry
{
    private static final long serialVersionUID = 8916169625411896518L;
    
    private final ClassObject classObject;
    
    private final RefChainEntry prev;
    
    /**
     * Null means the object is in ROM outside any shared closure. print and toStringBuilder test
     * this before they look at isRoot.
     */
    private final SharedClosureVersion sharedClosureVersion;
    
    /**
     * Only meaningful when sharedClosureVersion is non-null; the reader passes true only for the
     * closure-root tags.
     */
    private final boolean isRoot;

    RomObjectEntry(ClassObject classObject,
                   RefChainEntry prev,
                   SharedClosureVersion sharedClosureVersion,
                   boolean isRoot)
    {
        this.classObject = classObject;
        this.prev = prev;
        this.sharedClosureVersion = sharedClosureVersion;
        this.isRoot = isRoot;
    }
    
    @Override
    public RefChainEntry prev()
    {
        return this.prev;
    }

    /**
     * Asks the predecessor for its previous object instead of returning this entry.
     */
    @Override
    public ObjectEntry prevObject()
    {
        return prev.prevObject();
    }


    @Override
    public ClassObject getClassObject()
    {
        return classObject;
    }

    @Override
    public void print(PrintStream stream)
    {
        stream.print(getClassObject().getFullName()
                    + " (loader " +  getClassObject().getClassLoader());
        // There are three cases. With no closure it prints "in ROM". With a closure, isRoot picks
        // "is root of" or "is in". Each branch ends the line with println.
        if (sharedClosureVersion == null)
        {
            stream.println(", in ROM)");
        }
        else if (isRoot)
        {
            stream.print(", is root of shared closure '");
            getSharedClosureVersion().print(stream);
            stream.println("')");
        }
        else
        {
            stream.print(", is in shared closure '");
            getSharedClosureVersion().print(stream);
            stream.println("')");
        }
    }
    
    @Override
    public ClassObject asClass()
    {
        return null;
    }

    @Override
    public ClassLoaderObject asClassLoader()
    {
        return null;
    }

    /**
     * -1 means no object id. ROM objects carry none in the stream, unlike tag 0x21 entries, which
     * read one.
     */
    @Override
    public long getObjectId()
    {
        return -1;
    }

    /**
     * @return information about the shared closure of which the object is part;
     * is null if the object is in ROM but not part of a shared closure.
     */
    @Override
    public SharedClosureVersion getSharedClosureVersion()
    {
        return sharedClosureVersion;
    }
    
    @Override
    public boolean isSharedClosureRoot()
    {
        return isRoot;
    }

    @Override
    public StackTrace getStackTrace()
    {
        return null;
    }

    @Override
    public boolean isInRom()
    {
        return true;
    }

    @Override
    public void toStringBuilder(StringBuilder sb)
    {
        toStringBuilder(classObject, sharedClosureVersion, isRoot, sb);
    }
    
    /**
     * Appends the class, then the closure status, then the loader. For example, a root object
     * gives the class text, ", root of shared closure ", the closure text, " (loader ", the loader
     * text and ")". print instead places the loader directly after the class name.
     */
    static void toStringBuilder(ClassObject classObject,
                                SharedClosureVersion sharedClosureVersion,
                                boolean isRoot,
                                StringBuilder sb)
    {
        classObject.toStringBuilder(sb);
        if (sharedClosureVersion == null)
        {
            sb.append(", in ROM");
        }
        else
        {
            if (isRoot)
            {
                sb.append(", root of shared closure ");
            }
            else
            {
                sb.append(", in shared closure ");
            }
            sharedClosureVersion.toStringBuilder(sb);
        }
        sb.append(" (loader ");
        classObject.getClassLoader().toStringBuilder(sb);
        sb.append(")");
    }
}
