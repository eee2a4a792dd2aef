package com.sap.vmc.core.impl.generic.monitor.vm;

import com.sap.vmc.core.monitor.ExtendedStackTraceElement;
import com.sap.vmc.core.monitor.vm.ThreadConstants;
import com.sap.vmc.core.monitor.vm.ThreadStateInfo;

/**
 * The state of a thread of a stock Java VM: only its name is known.
 */
public final class ThreadStateInfoImpl implements ThreadStateInfo
{
	private final String threadName;

	ThreadStateInfoImpl(String threadName)
	{
		this.threadName = threadName;
	}

	public String getThreadName()	{ return threadName; }
	/**
	 * Every thread reports RUNNING, never suspended, with no schedules and an empty, never null,
	 * stack trace.
	 */
	public int getThreadState()		{ return ThreadConstants.RUNNING; }
	public boolean isSuspended()	{ return false; }
	public int getScheduleCount()	{ return 0; }
	public ExtendedStackTraceElement[] getStackTrace()	{ return new ExtendedStackTraceElement[0]; }
}
