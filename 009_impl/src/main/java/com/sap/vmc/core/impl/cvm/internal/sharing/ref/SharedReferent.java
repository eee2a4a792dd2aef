/*
 * Wraps a native shared-memory referent handle as a Java object. Every accessor passes the stored
 * handle to NativeSharedReferentImpl, and the nested builder gets new handles from native code,
 * running a shared garbage collection when shared memory is exhausted.
 */
package com.sap.vmc.core.impl.cvm.internal.sharing.ref;

import com.sap.vmc.core.impl.cvm.sharing.NativeOutOfSharedMemoryError;
import com.sap.vmc.core.impl.cvm.sharing.NativeSharedGarbageCollectorImpl;
import com.sap.vmc.core.impl.cvm.sharing.NativeSharedReferentImpl;
import com.sap.vmc.core.sharing.OutOfSharedMemoryError;

import java.io.Serializable;

public class SharedReferent extends com.sap.vmc.core.internal.sharing.ref.SharedReferent implements Serializable {
	private static final long serialVersionUID = -5596377905732940540L;
	
	private final long mId;

    SharedReferent(long id) {
        mId = id;
    }
    
    public long id() {
        // Reports the handle only while the native side still recognizes it through is0; otherwise
        // it returns 0.
        return NativeSharedReferentImpl.is0(mId) ? mId : 0;
    }

    public String name() {
        return NativeSharedReferentImpl.name0(mId);
    }

    public Object get() {
        return NativeSharedReferentImpl.get0(mId);
    }

    public Object set(Object obj) {
        return NativeSharedReferentImpl.set0(mId, obj);
    }

    public boolean destroy() {
        return NativeSharedReferentImpl.destroy0(mId);
    }
    
    public static class BuilderImpl extends com.sap.vmc.core.internal.sharing.ref.SharedReferent.Builder {
        public com.sap.vmc.core.internal.sharing.ref.SharedReferent create(String name) {
            NativeSharedGarbageCollectorImpl.checkWaterMarks();
            // retry after a shared GC when shared memory runs out
            for (int i=0; i<2; ++i) {
				try {
					return new SharedReferent(
							NativeSharedReferentImpl.create0(name));
				} 
				catch (NativeOutOfSharedMemoryError e) {
                    NativeSharedGarbageCollectorImpl.doGCAndWait();
				}
			}
            // This is the third and last attempt, made after two collections; a native
            // out-of-memory failure here becomes the public OutOfSharedMemoryError, so each call
            // makes at most three creation attempts and two GC runs.
            try {
            	return new SharedReferent(
            					NativeSharedReferentImpl.create0(name));
            } 
            catch (NativeOutOfSharedMemoryError e) {
            	throw new OutOfSharedMemoryError("not enough space to create shared referent");
            }
        }
    }
}
