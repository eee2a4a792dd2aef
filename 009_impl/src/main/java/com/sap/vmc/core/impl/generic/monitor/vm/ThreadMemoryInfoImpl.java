package com.sap.vmc.core.impl.generic.monitor.vm;

import com.sap.vmc.core.monitor.vm.ThreadMemoryInfo;

/**
 * A stock Java VM does not count the memory of a thread.
 */
public final class ThreadMemoryInfoImpl implements ThreadMemoryInfo
{
	/**
	 * This 0 means not measured, not a thread that uses no memory.
	 */
	public long getMemoryConsumption()	{ return 0; }
}
