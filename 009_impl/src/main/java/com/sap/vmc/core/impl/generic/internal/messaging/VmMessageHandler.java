/*
 * Implements the message handler delegate so that no call has any effect. Adding or removing a
 * listener does nothing, both send methods return -1 and sendAndReceiveMessage returns null, so
 * this delegate never calls back a listener.
 */
package com.sap.vmc.core.impl.generic.internal.messaging;

import com.sap.vmc.core.internal.messaging.VmMessageListener;

public class VmMessageHandler extends com.sap.vmc.core.internal.messaging.VmMessageHandler
{
	public static class VmMessageHandlerDelegateImpl implements VmMessageHandlerDelegate
	{
		public void addListener(String pId, VmMessageListener pListener)
		{
			
		}
		
		public void removeListener(String pId, VmMessageListener pListener)
		{
			
		}

		public long sendMessage(String pId, int pTargetVmIndex, byte[] pMessage, boolean pUrgent)
		{
			return -1;
		}

		public long sendMessage(String pId, int pVmIndex, long pWaitTime, byte[] pMessage, boolean pUrgent)
		{
			return -1;
		}
		
		public byte[] sendAndReceiveMessage(String pId, int pTargetVmIndex, byte[] pMessage)
		{
			return null;
		}
	}
}
