/*
 * Serves GUID strings through one static delegate. setDelegate accepts only the first registration
 * and throws IllegalStateException on a second. getGuid loads the GUID library through
 * ServiceManager while no delegate is set.
 */
package com.sap.vmc.guid;

import com.sap.vmc.service.core.ServiceManager;

public abstract class GuidGenerator
{
	protected interface Delegate
	{
		public String getGuid();
	}
	private static Delegate msDelegate;
	public static String getGuid() 
	{
		return getDelegate().getGuid();
	}
	protected static void setDelegate(Delegate delegate)
	{
		if (msDelegate != null)
		{
			throw new IllegalStateException();
		}
		msDelegate = delegate;
	}
	private static Delegate getDelegate()
	{		
		if (msDelegate == null)
		{
			ServiceManager.loadLibrary("GUID");
		}
		return msDelegate;
	}
}
