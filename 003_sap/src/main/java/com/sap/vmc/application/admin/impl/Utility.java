/*
 * Holds helpers for the appmgmt sharing code: the sharing domain, lookups from VmLocal.Shared
 * handles to local objects, a reference counter kept in shared data, and a cache in front of a
 * shared closure. RefCounter stores a count plus the time the count last became one, so timeout
 * can drop a lone reference that has been idle too long. Its overloads that take a lock run the
 * same steps under a SharedLock. CachedClosure keeps the last copied object, which callers change
 * and then write back with create or recreate.
 */
package com.sap.vmc.application.admin.impl;

import com.sap.vmc.core.SystemInfo;
import com.sap.vmc.core.internal.VmLocal;
import com.sap.vmc.core.internal.sharing.misc.ClosureUtils;
import com.sap.vmc.core.internal.sharing.misc.NotSharingDomain;
import com.sap.vmc.core.internal.sharing.mutable.MutableInteger;
import com.sap.vmc.core.internal.sharing.mutable.MutableLong;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;

import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public class Utility
{
    /**
     * Chosen once when the class loads: a SharingDomain when SystemInfo.isCVM() is true, otherwise
     * a NotSharingDomain with the same name.
     */
    public static SharingDomain DOMAIN = null;
    
    static {
        if(SystemInfo.isCVM()) {
            DOMAIN = SharingDomain.getSharingDomainByFullName("/vmc/appmgmt");
        } else {
            DOMAIN = NotSharingDomain.getSharingDomainByFullName("/vmc/appmgmt");
        }
    }
    
    public static final Object getLocal(VmLocal.Shared shared)
    {
        return shared == null ? null : shared.getLocal();
    }
    
    public static final Object getLocal(Map map, Object key)
    {
        return getLocal((VmLocal.Shared) map.get(key));
    }
    
    public static final Enumeration enumLocal(Collection collection)
    {
        final Iterator it = collection.iterator();
        // hasMoreElements skips elements whose local object is null and keeps the next one found
        // in mCurr, so calling it again does not advance the iterator. nextElement hands that
        // object out and clears mCurr.
        return new Enumeration() {
            private Object mCurr;
            public boolean hasMoreElements() {
                while (mCurr == null) {
                    if (!it.hasNext()) return false;
                    mCurr = getLocal((VmLocal.Shared) it.next());
                }
                return true;
            }
            public Object nextElement() {
                if (!hasMoreElements()) throw new NoSuchElementException();
                Object ret = mCurr;
                mCurr = null;
                return ret;
            }
        };
    }

    public static abstract class RefCounter implements Serializable
    {
        protected final MutableInteger mRefs = new MutableInteger(1);
        protected final MutableLong mLastRefStamp = new MutableLong(System.currentTimeMillis());

        public final void addRef()
        {
            // A count at or below zero, as timeout leaves it, is set to one rather than
            // incremented. Example: 0 becomes 1 with a fresh stamp, and 1 becomes 2 with the stamp
            // cleared.
            int refs = getRefCount();
            ++refs;
            if(refs < 1) {
                refs = 1;
            }
            mLastRefStamp.set(0);
            mRefs.set(refs);
            // the stamp is only kept while a single reference remains
            if(refs == 1) {
                mLastRefStamp.set(System.currentTimeMillis());
            }
        }
        
        public final boolean release()
        {
            // Throws if the count is already zero or below, and returns true when this call brings
            // it to zero. Going from 2 to 1 restarts the idle stamp.
            int refs = getRefCountChecked();
            --refs;
            mLastRefStamp.set(0);
            mRefs.set(refs);
            if(refs == 1) {
                mLastRefStamp.set(System.currentTimeMillis());
            }
            return refs == 0;
        }
        
        public final boolean timeout(long period)
        {
            int refs = getRefCountChecked();
            // Only a lone reference with a non-zero stamp can time out. Example: with period 60000
            // and a stamp 60001 ms old, the count goes to 0 and true is returned, and the next
            // addRef starts again at 1.
            if(refs == 1) {
                long lrs = mLastRefStamp.get();
                if(lrs != 0) {
                    if(System.currentTimeMillis() - lrs > period) {
                        mRefs.set(0);
                        mLastRefStamp.set(0);
                        return true;
                    }
                }
            }
            return false; // not timed out
        }
        
        public final void addRef(SharedLock lock)
        {
            lock.executeLocked(new Runnable() {
                public void run() { addRef(); }
            });
        }
        
        public final boolean release(SharedLock lock)
        {
            Boolean ret = (Boolean) lock.executeLockedWithResult(new SharedLock.RunnableWithResult() {
                public Object run(Object[] args) { return release() ? Boolean.TRUE : Boolean.FALSE; }
            });
            return ret.booleanValue();
        }
        
        public final boolean timeout(SharedLock lock, final long period)
        {
            Boolean ret = (Boolean) lock.executeLockedWithResult(new SharedLock.RunnableWithResult() {
                public Object run(Object[] args) { return timeout(period) ? Boolean.TRUE : Boolean.FALSE; }
            });
            return ret.booleanValue();
        }
        
        public int getRefCount()
        {
            return mRefs.get();
        }
        
        private int getRefCountChecked()
        {
            int refs = mRefs.get();
            if (refs <= 0)
            {
                throw new RuntimeException("Reference counting in class " + getClass() + " is corrupted.");
            }
            return refs;
        }
    }
    
    /**
     * Has no locking of its own, and ResourcesImpl's synced view calls it under the shared lock.
     */
    public static final class CachedClosure
    {
        private final MappableSharedClosure mClosure;
        private Object mData;
       
        public CachedClosure(MappableSharedClosure closure)
        {
            mClosure = closure;
        }
       
        public CachedClosure(SharingDomain domain, String name)
        {
            this(domain.getMappableSharedClosure(name));
        }
       
        public Object map()
        {
            if(!mClosure.isCurrent()) {
                mClosure.delete();
                mData = null;
            }
            return mClosure.map();
        }
       
        public Object copy()
        {
            // While the closure stays current, this returns the cached object, so repeated calls
            // give the same instance and changes to it are stored only by create or recreate.
            if(!mClosure.isCurrent()) {
                mClosure.delete();
                mData = mClosure.copy();
            } else if (mData == null) {
                mData = mClosure.copy();
            }
            return mData;
        }
       
        public void create(Object data)
        {
            ClosureUtils.checkedCreate(mClosure, data);
            mData = data;
        }
       
        /**
         * Writes back the cached object, so it depends on the caller having changed the instance
         * that copy returned.
         */
        public void recreate()
        {
            ClosureUtils.checkedCreate(mClosure, mData);
        }
       
        public void delete()
        {
            mClosure.unpin();
            mClosure.delete();
            mData = null;
        }
    }
}
