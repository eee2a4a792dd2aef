/*
 * Keeps a map of named Reclaimable resources for one activation in a shared closure, and reclaims
 * them in reverse order of insertion. Each Impl method takes the cached Data object from a
 * CachedClosure, reads or changes it, and writes it back with create or recreate. The map can be
 * used only while the reclaim counter shared with the activation is negative. Impl does this
 * without locking. SyncedImpl runs the closure steps under the lock looked up by the same external
 * id, and single resources are reclaimed after their entry has left the map.
 */
package com.sap.vmc.application.admin.impl;

import com.sap.vmc.application.admin.Resources;
import com.sap.vmc.classload.TypedName;
import com.sap.vmc.core.internal.Reclaimable;
import com.sap.vmc.core.internal.sharing.mutable.MutableInteger;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ResourcesImpl
{
    private static final Location msLoc =
        Location.getLocation(ResourcesImpl.class);

    private final ActivationImpl.Shared mActShared;

    private final SharedLock mLock;
    private final Utility.CachedClosure mClosure;

    final Impl mImpl;
    final Impl mSyncedImpl;

    /**
     * The lock and the closure are both looked up by the activation's external id, and mImpl and
     * mSyncedImpl share them.
     */
    ResourcesImpl(ActivationImpl.Shared actShared)
    {
        mActShared = actShared;
        mLock = ActivationImpl.DOMAIN.getSharedLock(actShared.mData.mExtId);
        mClosure = new Utility.CachedClosure(ActivationImpl.DOMAIN, actShared.mData.mExtId);
        mImpl = new Impl();
        mSyncedImpl = new SyncedImpl();
    }

    /**
     * Closure content: resources keyed by TypedName in insertion order, plus the reclaim counter,
     * which addNoReclaim takes from the activation's mResourcesReclaimState.
     */
    private static class Data implements Serializable
    {
        private final MutableInteger mReclaimState;
        private final LinkedHashMap mResources;

        Data(MutableInteger reclaimState)
        {
            mReclaimState = reclaimState;
            mResources = new LinkedHashMap(12);
        }
        
        // A negative reclaim state means reclaiming has not started yet
        boolean isValid()
        {
            return mReclaimState.get() < 0;
        }
        
        Reclaimable get(TypedName name)
        {
            return (Reclaimable) mResources.get(name);
        }

        Reclaimable put(TypedName name, Reclaimable resource)
        {
            // Removing before putting moves a replaced key to the end, since a plain LinkedHashMap
            // put keeps the old position. The replacement is therefore reclaimed before entries
            // added earlier, and the old value goes back to the caller to reclaim.
            Reclaimable ret = (Reclaimable) mResources.remove(name);
            msLoc.debugT("$Data.put()", "Adding resource {0} {1}: <{2}>",
                         Args.set(name.type, name.name, resource.toString()));
            mResources.put(name, resource);
            return ret;
        }

        Reclaimable remove(TypedName name)
        {
            Reclaimable ret = (Reclaimable) mResources.remove(name);
            msLoc.debugT("$Data.remove()","Removed resource {0} {1}, returning <{2}>",
                         Args.set(name.type, name.name, ret == null ? "null" : ret.toString()));
            return ret;
        }
        
        Enumeration enumerate()
        {
            final Iterator it = mResources.entrySet().iterator();
            return new Enumeration() {
                public boolean hasMoreElements() { return it.hasNext(); }
                public Object nextElement() { return new EntryImpl((Map.Entry) it.next()); }
            };
        }

        // Reclaims in reverse order of insertion; the stored state lets an interrupted reclaim resume
        void reclaim()
        {
            String subloc = "$Data.reclaim()";
            boolean beDebug = msLoc.beDebug();
            int indexOfCacheResource = -1;
            long oldDebugFlag = 0L;
            // The first call fixes the counter at the map size, and later calls resume from the
            // stored value. Example: entries a, b, c turn -1 into 3, and the loop sets 2 and
            // reclaims c, then 1 and b, then 0 and a. If it stops after c, the next call copies
            // only the first two values and continues with b.
            int reclaimState = mReclaimState.get();
            if (reclaimState < 0) {
                mReclaimState.set(reclaimState = mResources.size());
            }

            if (reclaimState == 0) return;
            Reclaimable[] resources = new Reclaimable[reclaimState];
            Iterator it = mResources.values().iterator();
            for (int i = 0; it.hasNext() && i < reclaimState; ++i) {
                resources[i] = (Reclaimable) it.next();
                // The CACHE Main position is located only for the extra debug message below.
                if (beDebug && indexOfCacheResource < 0 &&
                        resources[i] == mResources.get(new TypedName("CACHE", "Main"))) {
                    indexOfCacheResource = i;
                }
            }

            while (reclaimState > 0) {
                // The counter is lowered before the reclaim, so on resumption the resource that
                // was being reclaimed is not reclaimed again.
                mReclaimState.set(--reclaimState);
                if (beDebug) msLoc.debugT(subloc, "Reclaiming resources[{0}]: <{1}>",
                                          Args.set(reclaimState, resources[reclaimState].toString()));
                checkedReclaim(resources[reclaimState]);
                if (beDebug && reclaimState == indexOfCacheResource) {
                    msLoc.debugT(subloc, "Reclaimed resources[{0}]: <{1}>: CACHE Main",
                                Args.set(reclaimState, resources[reclaimState].toString()));
                }
            }
        }
    }
    
    /**
     * Skips null and logs any Exception at severity 500 instead of throwing it, so one failing
     * resource does not stop the rest of the loop in Data.reclaim.
     */
    private static void checkedReclaim(Reclaimable resource)
    {
        if (resource != null) {
	        try {
	            resource.reclaim();
	        } catch (Exception exc) {
            	msLoc.traceThrowableT(500, "Failed to reclaim a resource", exc);
	        }
        }
    }
    
    private static class EntryImpl implements Resources.Entry
    {
        private final Map.Entry mEntry;
        
        EntryImpl(Map.Entry entry) { mEntry = entry; }
        
        public TypedName getKey() { return (TypedName) mEntry.getKey(); }
        public Reclaimable getResource() { return (Reclaimable) mEntry.getValue(); }
    }
    
    class Impl implements Resources
    {
        /**
         * Does not check isValid, so a reclaim that already started is resumed. It then unpins and
         * deletes the closure and clears the cache. With no closure data it does nothing.
         */
        public void reclaim()
        {
            String subloc = "$Impl.reclaim()";
            Data data = (Data) mClosure.copy();
            if (data != null) {
                msLoc.debugT(subloc, "Reclaiming shared map of resources <{0}>",
                             Args.set(data.toString()));
                data.reclaim();
                msLoc.debugT(subloc, "Deleting shared map of resources <{0}>",
                             Args.set(mClosure.toString()));
                mClosure.delete();
            }
        }
        
        /**
         * Null covers an unknown name, a missing map and a reclaim that has started.
         */
        public Reclaimable getResource(TypedName name)
        {
            Data data = (Data) mClosure.copy();
            if (data != null && data.isValid()) {
                return data.get(name);
            }
            else {
                return null;
            }
        }
    
        public Reclaimable getResource(String type, String name)
        {
            return getResource(new TypedName(type, name));
        }
        
        /**
         * A resource that was replaced under the same name is reclaimed here, after addNoReclaim
         * returns, and in SyncedImpl that is outside the lock. Null also comes back when the new
         * resource was not stored, and then nothing is reclaimed.
         */
        public void addResource(TypedName name, Reclaimable resource)
        {
            Reclaimable rec = addNoReclaim(name, resource);
            if(rec != null) {
                msLoc.debugT("$Impl.addResource()", "CheckedReclaiming resource {0} {1}: <{2}>",
                         Args.set(name.type, name.name, rec.toString()));
                checkedReclaim(rec);
            }
        }
    
        public void addResource(String type, String name, Reclaimable resource)
        {
            addResource(new TypedName(type, name), resource);
        }
    
        /**
         * Changes the cached Data in place and then writes it back with recreate, which stores the
         * same object that copy returned.
         */
        public Reclaimable removeResource(TypedName name)
        {
            Data data = (Data) mClosure.copy();
            if (data != null && data.isValid()) {
                Reclaimable resource = data.remove(name);
                mClosure.recreate();
                return resource;
            }
            else {
                return null;
            }
        }
        
        public Reclaimable removeResource(String type, String name)
        {
            return removeResource(new TypedName(type, name));
        }
        
        /**
         * The entry leaves the map before its reclaim runs.
         */
        public void reclaimResource(TypedName name)
        {
            Reclaimable rec = removeResource(name);
            if(rec != null) {
                msLoc.debugT("$Impl.reclaimResource()", "CheckedReclaiming resource {0} {1}: <{2}>",
                         Args.set(name.type, name.name, rec.toString()));
                checkedReclaim(rec);
            }
        }
    
        public void reclaimResource(String type, String name)
        {
            reclaimResource(new TypedName(type, name));
        }
        
        public Enumeration enumResourceEntries()
        {
            // The copy is taken under the lock even in Impl, but the enumeration walks the cached
            // map after the lock is released.
            Data data = (Data) mLock.executeLockedWithResult(new SharedLock.RunnableWithResult() {
                public Object run(Object[] args) { return mClosure.copy(); }
            });
            if (data != null && data.isValid()) {
                return data.enumerate();
            }
            else {
                return Collections.enumeration(Collections.EMPTY_SET);
            }
        }
    
        public SharedLock getLock()
        {
            return mLock;
        }
    
        /**
         * A first resource creates the map only while the activation's reference count is above
         * zero. Otherwise, or once reclaiming has started, nothing is stored and null is returned.
         * Example: count 0 with no closure data gives null and no closure.
         */
        Reclaimable addNoReclaim(final TypedName name, final Reclaimable resource)
        {
            Data data = (Data) mClosure.copy();
            if (data == null) {
                if (mActShared.getRefCount() > 0) {
                    data = new Data(mActShared.mData.mResourcesReclaimState);
                }
                else {
                    return null;
                }
            }
            else if (!data.isValid()) {
                return null;
            }
            Reclaimable ret = data.put(name, resource);
            msLoc.debugT("$Impl.addNoReclaim()", "Writing resource data <{0}> into closure <{1}>",
                         Args.set(data.toString(),mClosure.toString()));
            mClosure.create(data);
            return ret;
        }
    }
    
    /**
     * Overrides the steps that touch the closure so that they run under mLock. The String
     * overloads, addResource and reclaimResource reach these through virtual calls, and
     * enumResourceEntries already locks on its own.
     */
    class SyncedImpl extends Impl
    {
        public void reclaim()
        {
            mLock.executeLocked(new Runnable() {
                public void run() { SyncedImpl.super.reclaim(); }
            });
        }
    
        public Reclaimable getResource(final TypedName name)
        {
            return (Reclaimable) mLock.executeLockedWithResult(new SharedLock.RunnableWithResult() {
                public Object run(Object[] args) { return SyncedImpl.super.getResource(name); }
            });
        }
    
        public Reclaimable removeResource(final TypedName name)
        {
            return (Reclaimable) mLock.executeLockedWithResult(new SharedLock.RunnableWithResult() {
                public Object run(Object[] args) { return SyncedImpl.super.removeResource(name); }
            });
        }
    
        Reclaimable addNoReclaim(final TypedName name, final Reclaimable resource)
        {
            return (Reclaimable) mLock.executeLockedWithResult(new SharedLock.RunnableWithResult() {
                public Object run(Object[] args) { return SyncedImpl.super.addNoReclaim(name, resource); }
            });
        }
    }
}
