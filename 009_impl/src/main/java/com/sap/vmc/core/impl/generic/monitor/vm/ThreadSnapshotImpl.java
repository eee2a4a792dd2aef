package com.sap.vmc.core.impl.generic.monitor.vm;

import com.sap.vmc.core.monitor.vm.ThreadAppInfo;
import com.sap.vmc.core.monitor.vm.ThreadIOInfo;
import com.sap.vmc.core.monitor.vm.ThreadMemoryInfo;
import com.sap.vmc.core.monitor.vm.ThreadSnapshot;
import com.sap.vmc.core.monitor.vm.ThreadStateInfo;
import com.sap.vmc.core.monitor.vm.ThreadTimeInfo;

/**
 * The snapshot of a thread of a stock Java VM: its state and application info.
 */
public final class ThreadSnapshotImpl implements ThreadSnapshot
{
	private final int threadId;
	private final ThreadStateInfo stateInfo;
	private final ThreadAppInfo appInfo;

	/**
	 * Only the id, state and application info differ from thread to thread.
	 */
	ThreadSnapshotImpl(int threadId, ThreadStateInfo stateInfo, ThreadAppInfo appInfo)
	{
		this.threadId = threadId;
		this.stateInfo = stateInfo;
		this.appInfo = appInfo;
	}

	public int getNumericalThreadId()			{ return threadId; }
	/**
	 * Time, memory and I/O are not kept. Each call returns a new object whose values are all 0, so
	 * two calls give different instances.
	 */
	public ThreadTimeInfo getThreadTimeInfo()	{ return new ThreadTimeInfoImpl(); }
	public ThreadMemoryInfo getThreadMemoryInfo()	{ return new ThreadMemoryInfoImpl(); }
	public ThreadIOInfo getThreadIOInfo()		{ return new ThreadIOInfoImpl(); }
	public ThreadStateInfo getThreadStateInfo()	{ return stateInfo; }
	public ThreadAppInfo getThreadAppInfo()		{ return appInfo; }
}
