/*
 * Base for chain origins. Each subclass reports its root kind through getType. This class fixes
 * the navigation answers: a root has no predecessor and no previous object, and it identifies
 * itself only through asRoot.
 */
package com.sap.vmc.profiling.memory.ref;

/**
 * Base class for root entries.
 */
public abstract class RootEntry extends RefChainEntry
{

    /**
     * Root kinds returned by getType. This numbering is separate from the stream tags in
     * RefChainEntry; for example, operand stack is 5 here and 7 in the stream.
     */
    public static final int ROOT_TYPE_BOOSTRAP_CLASS = 0;
    public static final int ROOT_TYPE_GLOBAL_ROOT = 1;
    public static final int ROOT_TYPE_JNI_LOCAL_REF = 2;
    public static final int ROOT_TYPE_LOCAL_ROOT = 3;
    public static final int ROOT_TYPE_LOCAL_VAR = 4;
    public static final int ROOT_TYPE_OPERAND_STACK = 5;
    public static final int ROOT_TYPE_SHARED_REFERENT = 6;
    public static final int ROOT_TYPE_UNKNOWN = 7;

    RootEntry()
    {
        super();
    }
    
    public abstract int getType();
    
    
    @Override
    public LinkEntry asLink()
    {
        return null;
    }

    @Override
    public ObjectEntry asObject()
    {
        return null;
    }

    @Override
    public RootEntry asRoot()
    {
        return this;
    }

    /**
     * A null predecessor is what ends a backward walk along the chain.
     */
    @Override
    public RefChainEntry prev()
    {
        return null;
    }

    @Override
    public ObjectEntry prevObject()
    {
        return null;
    }

}
