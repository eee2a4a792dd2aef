package com.sap.vmc.core.internal.messaging;

/**
 * Messages between the VMs. The variants implement {@link VmMessageHandlerDelegate}.
 */
public class VmMessageHandler {

    protected static interface VmMessageHandlerDelegate {

        void addListener(String topic, VmMessageListener listener);

        void removeListener(String topic, VmMessageListener listener);

        long sendMessage(String topic, int vmIndex, byte[] data, boolean sendExpress);

        long sendMessage(String topic, int vmIndex, long messageId, byte[] data, boolean sendExpress);

        byte[] sendAndReceiveMessage(String topic, int vmIndex, byte[] data);
    }
}
