package com.sap.vmc.core.impl.generic.sharing;

import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;

import java.lang.ref.WeakReference;

/**
 * This class allows to share a static data structure between different applications by mapping a virtual memory object
 * into the memory of an application. The implementation object is held through a weak reference.
 */
public class MappableSharedClosureImpl extends MappableSharedClosure
{
    /**
     * Reference to implementation object or to null if not created or not expanded.
     */
    private WeakReference<SharedClosureImpl> closureImplRef;

    /**
     * Full name of this shared memory object.
     */
    private String fullName;

    /**
     * Creates a new shared memory object instance.
     * 
     * @param domain the unique {@link SharingDomain} to which this shared object belongs
     * @param memoryObjectName the name of this mappable
     */
    private MappableSharedClosureImpl( SharingDomainImpl domain, String memoryObjectName)
    {
        super(domain, memoryObjectName);
        // The "M_" prefix keeps mappable names apart from copy-only ("C_") objects of the same
        // name in the same domain.
        this.fullName = domain.getFullName() + '/' + "M_" + memoryObjectName;
    }

    static MappableSharedClosureImpl getMappableSharedClosure(
        SharingDomainImpl domain, String name)
    {
        return new MappableSharedClosureImpl(domain, name);
    }
    
    /**
     * @see MappableSharedClosure#create
     */
    public void create( Object rootObject) throws NotShareableException
    {
        createLimited(rootObject, 0, false);
    }

    /**
     * @see MappableSharedClosure#createLimited
     */
    public boolean createLimited( Object rootObject, int maximumSize, boolean majorGC)
        throws NotShareableException
    {
        SharedClosureImpl closureImpl = SharedClosureImpl.createLimited(this.fullName,
            rootObject, maximumSize, majorGC, false);
        if (closureImpl != null)
        {
            this.closureImplRef = new WeakReference<>(closureImpl);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * @see MappableSharedClosure#estimateSize
     */
    public long estimateSize( Object rootObject) throws NotShareableException
    {
        return 0; // no size estimation available
    }

    /**
     * @see MappableSharedClosure#map
     */
    @Override
    public Object map()
    {
        SharedClosureImpl closureImpl = getImpl();
        Object retval = closureImpl != null?closureImpl.map(): null;
        if (!isPinned()
            && closureImpl != null)
        {
            // A closure found by name gets pinned here, the same way copy does it.
            this.closureImplRef = new WeakReference<>(closureImpl);
        }
        return retval;
    }

    /**
     * @see MappableSharedClosure#copy
     */
    public Object copy()
    {
        SharedClosureImpl closureImpl = getImpl();
        Object retval = closureImpl != null?closureImpl.copy(): null;
        if (!isPinned()
            && closureImpl != null)
        {
            this.closureImplRef = new WeakReference<>(closureImpl);
        }
        return retval;
    }

    /**
     * @see MappableSharedClosure#delete
     */
    @Override
    public void delete()
    {
        SharedClosureImpl closureImpl = getImpl();
        if (closureImpl != null)
        {
            closureImpl.delete();
        }
        // The pin is always dropped, even if no closure was found.
        this.closureImplRef = null;
    }

    /**
     * @see MappableSharedClosure#isCurrent
     */
    public boolean isCurrent()
    {
        if (!isPinned())
        {
            return true;
        }
        SharedClosureImpl closureImpl = getImpl();
        return closureImpl != null? closureImpl.isCurrent() : false;
    }

    /**
     * @see MappableSharedClosure#getSize
     */
    public int getSize()
    {
        SharedClosureImpl closureImpl = getImpl();
        return closureImpl != null ? closureImpl.getSize() : -1;
    }

    /**
     * @see MappableSharedClosure#isPinned
     */
    public boolean isPinned()
    {
        return this.closureImplRef != null;
    }

    /**
     * @see MappableSharedClosure#unpin
     */
    public void unpin()
    {
        this.closureImplRef = null;
    }
    
    /**
     * @see MappableSharedClosure#getVersion
     */
    public int getVersion()
    {
        SharedClosureImpl closureImpl = getImpl();
        return closureImpl != null ? closureImpl.getVersion() : -1;
    }

    private SharedClosureImpl getImpl()
    {
        if (this.closureImplRef != null)
        {
            // May return null after collection without falling back to the name lookup.
            return this.closureImplRef.get();
        }
        else
        {
            return SharedClosureImpl.find(this.fullName);
        }
    }
}
