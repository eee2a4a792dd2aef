package com.sap.vmc.core.impl.generic.sharing;

import com.sap.vmc.core.sharing.CopyOnlySharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;

import java.lang.ref.WeakReference;

/**
 * This class allows to share a static data structure between different
 * applications; the data structure can only be copied into the memory of an
 * application. The implementation object is held through a weak reference.
 */
public class CopyOnlySharedClosureImpl extends CopyOnlySharedClosure
{
	 /**
     * Reference to implementation object or to null if not created or not
     * expanded.
     */
    private WeakReference<SharedClosureImpl>   closureImplRef;
    
    /**
     * Full name of this shared memory object.
     */
    private String          fullName;
	
    /**
     * Creates a new {@link CopyOnlySharedClosure} instance.
     * 
     * @param domain the unique {@link SharingDomain} to which this shared object
     *            belongs
     * @param memoryObjectName the name of this CopyOnlySharedClosure
     */
    private CopyOnlySharedClosureImpl( SharingDomainImpl domain, String memoryObjectName)
    {
        super(domain, memoryObjectName);
        // The "C_" prefix keeps copy-only names apart from mappable ("M_") objects of the same
        // name in the same domain.
        this.fullName = domain.getFullName() + '/' + "C_" + memoryObjectName;
    }
    
    static CopyOnlySharedClosureImpl getCopyOnlySharedClosure(
        SharingDomainImpl domain, String name)
    {
        return new CopyOnlySharedClosureImpl(domain, name);
    }
	
    /**
     * @see CopyOnlySharedClosure#create
     */
	public void create( Object rootObject) throws NotShareableException
    {
        // A maximum size of 0 and no major GC are passed on to SharedClosureImpl.createLimited
        // unchanged.
        createLimited(rootObject, 0, false);
    }
	
	/**
     * @see CopyOnlySharedClosure#createLimited
     */
	public boolean createLimited( Object rootObject, int maximumSize, boolean majorGC)
        throws NotShareableException
    {
        SharedClosureImpl closureImpl = SharedClosureImpl.createLimited(this.fullName,
            rootObject, maximumSize, majorGC, true);
        if (closureImpl != null)
        {
            // Holding the closure creates the pin; a weak reference lets the closure be collected
            // even while it is pinned.
            this.closureImplRef = new WeakReference<>(closureImpl);
            return true;
        }
        else
        {
            // Nothing is stored on failure, so an earlier pin is kept.
            return false;
        }
    }
	
	/**
     * @see CopyOnlySharedClosure#estimateSize
     */
	public long estimateSize( Object rootObject) throws NotShareableException
    {
        return 0; // no size estimation available
    }

	/**
     * @see CopyOnlySharedClosure#copy
     */
	public Object copy()
    {
        SharedClosureImpl closureImpl = getImpl();
        // Returns null when no closure exists under this name.
        Object retval = closureImpl != null?closureImpl.copy(): null;
        if (!isPinned()
            && closureImpl != null)
        {
            // A closure found by name gets pinned here, so later calls use the held reference
            // instead of a name lookup.
            this.closureImplRef = new WeakReference<>(closureImpl);
        }
        return retval;
    }

    /**
     * @see CopyOnlySharedClosure#delete
     */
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
     * @see CopyOnlySharedClosure#isCurrent
     */
    public boolean isCurrent()
    {
        if (!isPinned()) {
            // An unpinned object counts as current because each later access looks the closure up
            // by name again.
            return true;
        }
        SharedClosureImpl closureImpl = getImpl();
        // A pinned reference whose closure has been collected counts as not current.
        return closureImpl != null? closureImpl.isCurrent() : false;
    }

    /**
     * @see CopyOnlySharedClosure#getSize
     */
    public int getSize()
    {
        SharedClosureImpl closureImpl = getImpl();
        // -1 means no closure could be reached.
        return closureImpl != null ? closureImpl.getSize() : -1;
    }

    /**
     * @see CopyOnlySharedClosure#isPinned
     */
    public boolean isPinned()
    {
        return this.closureImplRef != null;
    }

    /**
     * @see CopyOnlySharedClosure#unpin
     */
    public void unpin()
    {
        this.closureImplRef = null;
    }
    
    private SharedClosureImpl getImpl()
    {
        if (this.closureImplRef != null)
        {
            // May return null after collection; the name lookup is not tried in that case, so a
            // pinned but collected reference reads as missing until unpin is called.
            return this.closureImplRef.get();
        }
        else
        {
            return SharedClosureImpl.find(this.fullName);
        }
    }

}
