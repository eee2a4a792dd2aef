// Stand-in for the VM's transient references out of shared closures: the referent stays with the VM
// that set it and is not copied into the closure.
package com.sap.vmc.core.impl.cvm.sharing;

import java.io.Serializable;

/**
 * Holds the referent for this VM only; a copy of the reference (from a closure) has none.
 */
public class NativeSharedTransientReferenceImpl implements Serializable {

    private static final long serialVersionUID = 1L;

    private transient Object referent;

    public NativeSharedTransientReferenceImpl(Object referent) {
        this.referent = referent;
    }

    public Object get() {
        return referent;
    }
}
