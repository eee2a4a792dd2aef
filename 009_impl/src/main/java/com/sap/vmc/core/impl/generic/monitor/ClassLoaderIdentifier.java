/*
 * Gives each class loader a made-up address from a counter that starts at 1, and records it in a
 * weak map. The same loader gets the same number while it stays reachable, and the map does not
 * keep it alive. A null loader maps to 0.
 */
package com.sap.vmc.core.impl.generic.monitor;

import java.util.WeakHashMap;

public class ClassLoaderIdentifier extends com.sap.vmc.core.impl.cvm.monitor.ClassLoaderIdentifier
{
	private static final long serialVersionUID = 5546294421866159031L;

	public final static class ClassLoaderIdentifierDelegateImpl
	implements ClassLoaderIdentifierDelegate
	{
		private long lastAddress = 0;
		
		private final WeakHashMap<ClassLoader, Long> classLoaderAdresses =
			new WeakHashMap<ClassLoader, Long>();

		public long getAddress(ClassLoader pLoader)
		{
			if (pLoader == null)
				return 0L;

			Long addr = classLoaderAdresses.get(pLoader);

			// if the mapping class loader -> address is not found
			// a fake address is generated
			if (addr == null)
			{
				lastAddress++;
				classLoaderAdresses.put(pLoader, new Long(lastAddress));
				return lastAddress;
			}
			else
			{
				return addr.longValue();
			}
		}
	}
}
