package com.sap.vmc.core.internal;

/**
 * An entity that exists once per VM (its VM-local part) for a part shared by all VMs.
 */
public interface VmLocal {

    /** Returns the part shared by all VMs. */
    Shared getShared();

    /** The part of a {@link VmLocal} that is shared by all VMs: it lives in shared closures. */
    interface Shared extends java.io.Serializable {

        /** Returns the VM-local part of this VM. */
        VmLocal getLocal();
    }
}
