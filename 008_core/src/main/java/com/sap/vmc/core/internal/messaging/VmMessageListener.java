package com.sap.vmc.core.internal.messaging;

/**
 * Receives the messages that other VMs send to a topic (see {@link VmMessageHandler}).
 */
public interface VmMessageListener {

    /**
     * Called per message; the other arguments describe one message sent to topic.
     */
    void onReceive(String topic, int vmIndex, long messageId, long sendTime, byte[] data);
}
