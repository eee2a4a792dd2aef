/*
 * Provides a class loader address delegate that returns -1 for every loader, null included.
 */
package com.sap.vmc.core.impl.generic;

public final class ClassLoaderIdentifier extends com.sap.vmc.core.monitor.ClassLoaderIdentifier
{
	private static final long serialVersionUID = 8901214770387609861L;

	public final static class ClassLoaderIdentifierDelegateImpl
	implements ClassLoaderIdentifierDelegate
	{
		public long getAddress(ClassLoader pLoader)
		{
			long tAddress = -1;
			
			return tAddress;
		}
	}
}
