package com.sap.vmc.core.impl.generic.monitor.vm;

import com.sap.vmc.core.monitor.vm.ThreadIOInfo;

/**
 * A stock Java VM does not count the I/O of a thread.
 */
public final class ThreadIOInfoImpl implements ThreadIOInfo
{
	/**
	 * Callers cannot tell this 0 apart from a thread without I/O.
	 */
	public long getTransferedIO()	{ return 0; }
}
