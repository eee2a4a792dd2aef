/*
 * Stands in as an object entry for a shared class loader. readChainEntry builds it for tag 0x28,
 * reading the class object first and then the loader. asClassLoader exposes that loader. The
 * object id is -1, there is no closure or stack trace, and the entry reports itself as in ROM.
 */
package com.sap.vmc.profiling.memory.ref;

import com.sap.vmc.profiling.ClassLoaderObject;
import com.sap.vmc.profiling.ClassObject;
import com.sap.vmc.profiling.SharedClosureVersion;
import com.sap.vmc.profiling.StackTrace;

import java.io.PrintStream;

/**
 * Fake object entry for shared class loader.
 */
public class SharedClassLoaderEntry extends ObjectEntry
{

    private static final long serialVersionUID = 4650282867000576590L;
    
    private final ClassObject classObject;
    private final RefChainEntry prev;
    private final ClassLoaderObject classLoader;
    
    SharedClassLoaderEntry(ClassObject classObject, RefChainEntry prev, ClassLoaderObject classLoader)
    {
        this.classObject = classObject;
        this.prev = prev;
        this.classLoader = classLoader;
    }
    
    @Override
    public RefChainEntry prev()
    {
        return prev;
    }

    /**
     * Asks the predecessor for its previous object instead of returning itself.
     */
    @Override
    public ObjectEntry prevObject()
    {
        return prev.prevObject();
    }

    @Override
    public ClassObject asClass()
    {
        return null;
    }

    /**
     * Returns the loader read from the stream, whereas RomObjectEntry returns null here.
     */
    @Override
    public ClassLoaderObject asClassLoader()
    {
        return classLoader;
    }

    @Override
    public ClassObject getClassObject()
    {
        return classObject;
    }

    @Override
    public long getObjectId()
    {
        return -1;
    }

    @Override
    public SharedClosureVersion getSharedClosureVersion()
    {
        return null;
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
    public boolean isSharedClosureRoot()
    {
        return false;
    }

    /**
     * Prints the loader name and id joined by "#". For example, name "app" with id 3 gives "shared
     * class loader app#3". The class object is not printed.
     */
    @Override
    public void print(PrintStream stream)
    {
        stream.println("shared class loader " + classLoader.getName() + "#" + classLoader.getId());
    }
    
    @Override
    public void toStringBuilder(StringBuilder sb)
    {
        sb.append("shared class loader ");
        sb.append(classLoader.getName());
        sb.append("#");
        sb.append(classLoader.getId());
    }
}
