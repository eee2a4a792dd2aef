package com.sap.vmc.core.internal.messaging;

/**
 * Messages between the VMs. The variants implement {@link VmMessageHandlerDelegate}.
 */
public class VmMessageHandler {

    /**
     * This interface declares no methods, so each variant's implementation defines its own.
     */
    protected static interface VmMessageHandlerDelegate {
    }
}
