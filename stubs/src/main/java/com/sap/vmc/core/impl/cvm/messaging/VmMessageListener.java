// Stand-in for the VM's interface of receivers of messages between VMs (see VmMessageHandler).
package com.sap.vmc.core.impl.cvm.messaging;

/**
 * Receives the messages sent to a topic.
 */
public interface VmMessageListener {

    void onReceive(String topic, int vmIndex, byte[] vmUuid, long messageId, long sendTime, byte[] data);
}
