/*
 * Debug delegate that attaches no debugger: every attach, detach and restricted-thread call
 * returns false whatever its arguments. Its one effect is setDefaultDebugPortRange, which writes
 * the static range in VmImpl that later debug info is built from.
 */
package com.sap.vmc.core.impl.generic.monitor.vm;

import com.sap.vmc.core.monitor.vm.PortRange;

public final class VmDebug extends com.sap.vmc.core.monitor.vm.VmDebug
{
	public static final class VmDebugDelegateImpl implements VmDebug.VmDebugDelegate 
	{	
		public boolean attachDebugger(int suspendPolicy) { return false; }
		public boolean attachDebugger(int port, int suspendPolicy) { return false; }
		public boolean attachDebugger(PortRange portRange, int suspendPolicy) { return false; }		
		public boolean attachRestrictedDebugger(int suspendPolicy, String excluded) { return false; }
		public boolean attachRestrictedDebugger(int port, int suspendPolicy, String excluded) { return false; }
		public boolean attachRestrictedDebugger(PortRange portRange, int suspendPolicy, String excluded) { return false; }
		public boolean detachDebugger(){ return false; }
		public boolean addRestrictedDebugThread() { return false; }
		public boolean removeRestrictedDebugThread() { return false; }	
		public void setDefaultDebugPortRange(PortRange portRange) {
			// The field is static, so one call changes the range for every later getDebugInfo on
			// VmImpl and on VmInfo's delegate.
			VmImpl.defaultPortRange = portRange;
	    }
	}
}
