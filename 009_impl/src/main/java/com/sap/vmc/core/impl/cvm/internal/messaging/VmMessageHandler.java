package com.sap.vmc.core.impl.cvm.internal.messaging;

import com.sap.vmc.core.impl.cvm.messaging.VmMessageListener;
import com.sap.vmc.core.impl.cvm.monitor.vm.natives.VmNatives;

public class VmMessageHandler extends com.sap.vmc.core.internal.messaging.VmMessageHandler {

	public static class VmMessageHandlerDelegateImpl implements
			com.sap.vmc.core.internal.messaging.VmMessageHandler.VmMessageHandlerDelegate {

		public void addListener(String topic, com.sap.vmc.core.internal.messaging.VmMessageListener listener) {
			// Each call creates a new wrapper; removal still works because wrappers compare equal
			// by the listener they wrap.
			com.sap.vmc.core.impl.cvm.messaging.VmMessageHandler.addListener(topic, new WrapperMessageListener(listener));
		}

		public void removeListener(String topic, com.sap.vmc.core.internal.messaging.VmMessageListener listener) {
	        // The new wrapper matches the registered one through equals and hashCode, which
	        // delegate to the wrapped listener.
	        com.sap.vmc.core.impl.cvm.messaging.VmMessageHandler.removeListener (topic, new WrapperMessageListener(listener));
		}

	    /**
	     * Sends a message to the VM with the given index.
	     * 
	     * @param topic Identifies what kind of message that is sent
	     * @param vmIndex Index of the receiving VM
	     * @param data The message itself
	     * @param sendExpress Send out even if the receiver is resource
	     *            constrained
	     */
		public long sendMessage(String topic, int vmIndex, byte[] data, boolean sendExpress) {
			// The UUID is looked up natively for each send, so it is the current one for that
			// index.
			return com.sap.vmc.core.impl.cvm.messaging.VmMessageHandler.sendMessage(topic, vmIndex, VmNatives.getVmUuid0(vmIndex), data, sendExpress);
		}

		public long sendMessage(String topic, int vmIndex, long messageId, byte[] data, boolean sendExpress) {
			return com.sap.vmc.core.impl.cvm.messaging.VmMessageHandler.sendMessage(topic, vmIndex, VmNatives.getVmUuid0(vmIndex), messageId, data, sendExpress);
		}

	    /**
	     * Sends a request to the VM with the given index and returns the reply.
	     * 
	     * @param topic Identifies what kind of message is sent
	     * @param vmIndex Index of the receiving VM
	     * @param data Data of request
	     * @return The payload of the reply
	     */
		public byte[] sendAndReceiveMessage(String topic, int vmIndex, byte[] data) {
			// The UUID is resolved at call time, as for sendMessage.
			return com.sap.vmc.core.impl.cvm.messaging.VmMessageHandler.sendAndReceiveMessage(topic, vmIndex, VmNatives.getVmUuid0(vmIndex), data);
		}
	}

	private static class WrapperMessageListener implements VmMessageListener {

		com.sap.vmc.core.internal.messaging.VmMessageListener listener;

		WrapperMessageListener (com.sap.vmc.core.internal.messaging.VmMessageListener listener) {
			this.listener = listener;
		}

		/**
		 * Assumes obj is a WrapperMessageListener; any other type throws ClassCastException, and
		 * null throws NullPointerException.
		 */
		public boolean equals(Object obj) {

			WrapperMessageListener tmp = (WrapperMessageListener)obj;
			return listener.equals (tmp.listener);
		}

		public int hashCode() {
			return listener.hashCode();
		}

		/**
		 * Drops vmUuid, because the wrapped listener's onReceive takes no UUID.
		 */
		public void onReceive(String topic, int vmIndex, byte[] vmUuid, long messageId, long sendTime, byte[] data) {
		    listener.onReceive (topic, vmIndex, messageId, sendTime, data);
		}
	}
}
