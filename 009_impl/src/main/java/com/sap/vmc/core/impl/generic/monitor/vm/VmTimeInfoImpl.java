package com.sap.vmc.core.impl.generic.monitor.vm;

import com.sap.vmc.core.monitor.vm.VmTimeInfo;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

/**
 * The time info of a stock Java VM: the cpu and user time of its threads, where the VM measures
 * them (milliseconds), else 0.
 */
public final class VmTimeInfoImpl implements VmTimeInfo
{
	private final long cpuTime;
	private final long userTime;

	VmTimeInfoImpl()
	{
		long cpu = 0;
		long user = 0;
		ThreadMXBean threads = ManagementFactory.getThreadMXBean();
		if (threads.isThreadCpuTimeSupported() && threads.isThreadCpuTimeEnabled())
		{
			long[] ids = threads.getAllThreadIds();
			for (int i = 0; i < ids.length; i++)
			{
				cpu += Math.max(0, threads.getThreadCpuTime(ids[i]));
				user += Math.max(0, threads.getThreadUserTime(ids[i]));
			}
		}
		this.cpuTime = cpu / 1000000;
		this.userTime = user / 1000000;
	}

	public long getLastUsedTime()	{ return 0; }
	public long getCpuTime()		{ return cpuTime; }
	public long getSystemTime()		{ return cpuTime - userTime; }
	public long getUserTime()		{ return userTime; }
	public long getProcessingTime()	{ return ManagementFactory.getRuntimeMXBean().getUptime(); }
}
