// Stand-in for the kernel's callback interface of VM events (see VmcEventContainer).
package com.sap.vmc.krn.events;

/**
 * Receives the kernel events it was registered for.
 */
public interface VmcEventHandler {

    /** Handles one event (its id, one bit: e.g. 1 delete session, 64 load, 128 save, 1024 timeout). */
    void run(int event);
}
