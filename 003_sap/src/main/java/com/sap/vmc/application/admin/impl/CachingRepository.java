/*
 * Serves class-loader bindings from one component repository and, when given a positive timeout,
 * keeps recent lookups in an access-ordered map. A MutableLong time stamp, set through
 * setTimeStamp, records the newest component time stamp bound so far; raising it makes every entry
 * bound under an older stamp count as expired. getBinding is synchronized per instance, while
 * stamp updates go through a shared lock named after the repository id.
 */
package com.sap.vmc.application.admin.impl;

import com.sap.vmc.classload.Binding;
import com.sap.vmc.classload.ComponentRepository;
import com.sap.vmc.classload.RepositoryBuilder;
import com.sap.vmc.classload.TypedName;
import com.sap.vmc.core.internal.sharing.mutable.MutableLong;
import com.sap.vmc.core.sharing.SharedLock;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Wrapper for a ComponentRepository that caches the bindings it returns.
 * A cached binding is used until its timeout elapses or until a component
 * with a newer time stamp has been bound. The number of cached bindings
 * is limited.
 */
public class CachingRepository {
    
    
    private final ComponentRepository     mComponentRepository;
    private final SharedLock              mLock;
    private final long                    mTimeout;
    private final LinkedHashMap           mCache;
    private MutableLong                   mTimeStamp;
    
    
    /**
     * A timeout of zero or less disables caching, and getBinding then asks the repository on every
     * call.
     */
    CachingRepository(URL url, int id, long bindingTimeout) throws Exception {
        
        mComponentRepository =  RepositoryBuilder.createComponentRepository(url, id);
        
        String name = "AppMgr_Rep_" + Integer.toString(id);
        mLock = Utility.DOMAIN.getSharedLock(name);
        
        mTimeout =  bindingTimeout;
        
        if(bindingTimeout <= 0) {
        
            mCache = null;
            
        } else { 
        
            // Cache keeps bindings in LRU order; the eldest one is dropped
            // when more than 3000 are cached or when it has expired.
            //
            mCache = new LinkedHashMap(256, 0.75F, true) {
                protected boolean removeEldestEntry(Map.Entry eldest) {
                    BindingInfo info = (BindingInfo) eldest.getValue();
                    return (size() > 3000 || info.isExpired());
                }
            };
        }
    }
    
    /**
     * Must be called before getBinding when caching is enabled, because lookups and expiry checks
     * read this stamp.
     */
    void setTimeStamp(MutableLong timeStamp) {
        mTimeStamp = timeStamp;
    }
    
    synchronized Binding getBinding(TypedName name) throws Exception {
        
        if(mCache == null) return mComponentRepository.getBinding(name);
             
        BindingInfo info = (BindingInfo) mCache.get(name);
        if(info != null && !info.isExpired()) return info.mBinding;

        // The stamp is read before the lookup, so an entry records the stamp seen at lookup time
        // unless its own component is newer.
        long timeStamp = mTimeStamp.get();
        Binding binding = mComponentRepository.getBinding(name);
        
        if(binding != null){
            final long newStamp = binding.component.getTimeStamp();
            if(newStamp > timeStamp) {
                // Checks again under the shared lock so that a larger stamp set concurrently is
                // never lowered: with a current stamp of 50, a binding stamped 60 sets 60, but if
                // another caller has already set 70, the stamp stays 70.
                mLock.executeLocked(new Runnable() {
                    public void run() {
                        if(newStamp > mTimeStamp.get()) mTimeStamp.set(newStamp);
                    }
                });
                timeStamp = newStamp;                
            }
        }
        
        // Null bindings are cached too, so a missing name is not looked up again until its entry
        // expires.
        if(info != null) {
            info.set(binding, timeStamp);
        } else { 
            info = new BindingInfo();
            info.set(binding, timeStamp);
            mCache.put(name, info);
        }
        
        return binding;
    }
    
    private final class BindingInfo {
        
            private Binding mBinding;
            private long    mBoundTimeStamp;
            private long    mExpireTime;
            
        void set(Binding binding, long timeStamp) {
            mBinding = binding;
            mBoundTimeStamp = timeStamp;
            mExpireTime = System.currentTimeMillis() + mTimeout;
        }
        
        /**
         * An entry counts as expired when the stamp has moved since it was bound or when its
         * timeout has passed; with a 10000 ms timeout, an entry bound at time t is reused until
         * t+10000 at most.
         */
        boolean isExpired() {
           return (mBoundTimeStamp != mTimeStamp.get() || 
                   System.currentTimeMillis() > mExpireTime);
        }
        
    } // End of BindingInfo
    
}
