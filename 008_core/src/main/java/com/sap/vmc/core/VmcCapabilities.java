package com.sap.vmc.core;

/**
 * What the VM offers beyond a stock Java VM. The variants implement
 * {@link VmcCapabilitiesDelegate}.
 */
public class VmcCapabilities {

    /**
     * This interface declares no methods, so each variant's implementation defines its own.
     */
    protected static interface VmcCapabilitiesDelegate {
    }
}
