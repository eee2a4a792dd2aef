package com.sap.vmc.core.impl.generic.monitor.vm;

import com.sap.vmc.core.monitor.vm.VmTimeInfo;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.HashMap;
import java.util.Map;

/**
 * The time info of a stock Java VM: the cpu and user time of its threads, where the VM measures
 * them (milliseconds), else 0. The threads that have ended keep counting with the times last seen
 * of them, so the times never go back.
 */
public final class VmTimeInfoImpl implements VmTimeInfo
{
	/**
	 * Holds the cpu and user nanoseconds of the threads seen alive at the last call, by thread id.
	 * Its lock also guards the static sums.
	 */
	private static final Map<Long, long[]> lastSeen = new HashMap<Long, long[]>();
	private static long endedCpu, endedUser, lastSystem;

	private final long cpuTime;
	private final long userTime;
	private final long systemTime;

	VmTimeInfoImpl()
	{
		ThreadMXBean threads = ManagementFactory.getThreadMXBean();
		synchronized (lastSeen)
		{
			Map<Long, long[]> now = new HashMap<Long, long[]>();
			// Without cpu time measurement nothing is recorded, so all threads seen before count
			// as ended.
			if (threads.isThreadCpuTimeSupported() && threads.isThreadCpuTimeEnabled())
			{
				long[] ids = threads.getAllThreadIds();
				for (int i = 0; i < ids.length; i++)
				{
					long user = threads.getThreadUserTime(ids[i]);
					long cpu = threads.getThreadCpuTime(ids[i]);
					// A negative time means the thread has ended or is not measured, so that
					// thread is left out.
					if (user >= 0 && cpu >= 0)
						now.put(ids[i], new long[] { cpu, user });
				}
			}
			// A thread seen last time but gone now adds its last times to the ended sums, so the
			// totals do not drop when threads exit.
			for (Map.Entry<Long, long[]> e : lastSeen.entrySet())
				if (!now.containsKey(e.getKey()))
				{
					endedCpu += e.getValue()[0];
					endedUser += e.getValue()[1];
				}
			lastSeen.clear();
			lastSeen.putAll(now);
			long cpu = endedCpu;
			long user = endedUser;
			for (long[] t : now.values())
			{
				cpu += t[0];
				user += t[1];
			}
			// Converts nanoseconds to milliseconds, truncating: 2,500,000 ns gives 2 ms.
			this.cpuTime = cpu / 1000000;
			this.userTime = user / 1000000;
			// System time is cpu minus user, kept from going down by the maximum over all calls.
			lastSystem = Math.max(lastSystem, cpuTime - userTime);
			this.systemTime = lastSystem;
		}
	}

	public long getLastUsedTime()	{ return 0; }
	public long getCpuTime()		{ return cpuTime; }
	public long getSystemTime()		{ return systemTime; }
	public long getUserTime()		{ return userTime; }
	/**
	 * This is the VM's uptime in milliseconds, read on each call rather than fixed at
	 * construction.
	 */
	public long getProcessingTime()	{ return ManagementFactory.getRuntimeMXBean().getUptime(); }
}
