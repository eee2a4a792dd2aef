/*
 * Reports capabilities through a delegate whose every query answers false. Shared classes, shared
 * closures, extended stack traces, on-demand or restricted debugging and VM monitoring are
 * therefore all reported as absent.
 */
package com.sap.vmc.core.impl.generic;

public class VmcCapabilities extends com.sap.vmc.core.VmcCapabilities
{
	public static class VmcCapabilitiesDelegateImpl implements VmcCapabilitiesDelegate
	{
	    public boolean hasSharedClasses()
        {
			return false;
		}


		public boolean hasMappableSharedClosures()
        {
			return false;
		}


		public boolean hasCopyOnlySharedClosures()
        {
			return false;
		}
		

		public boolean hasExtendedStackTrace()
        {
			return false;
		}
		

		public boolean hasDebuggingOnDemand()
		{
	    	return false;
		}
		
		
		public boolean hasRestrictedDebugging()
		{
			return false;
		}
		

		public boolean hasVmMonitoring()
		{
			return false;
		}
	}
}
