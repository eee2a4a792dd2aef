package com.sap.vmc.core.impl.generic.monitor.vm;

import com.sap.vmc.core.monitor.vm.ThreadTimeInfo;

/**
 * A stock Java VM gives no times of a thread.
 */
public final class ThreadTimeInfoImpl implements ThreadTimeInfo
{
	/**
	 * All four times are 0 for every thread.
	 */
	public long getCpuTime()		{ return 0; }
	public long getSystemTime()		{ return 0; }
	public long getUserTime()		{ return 0; }
	public long getProcessingTime()	{ return 0; }
}
