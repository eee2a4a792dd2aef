/*
 * Allocation statistic trace delegate that never records anything: start and setThreadAllocationId
 * return false. stop returns a new empty HashMap on every call, so callers get no statistics but
 * never null.
 */
package com.sap.vmc.core.impl.generic.monitor.statistic.allocation;

import com.sap.vmc.core.monitor.statistic.allocation.AllocationStatistic;

import java.util.HashMap;
import java.util.Map;

public final class AllocationStatisticTrace extends com.sap.vmc.core.monitor.statistic.allocation.AllocationStatisticTrace 
{
	public static final class AllocationStatisticTraceDelegateImpl implements AllocationStatisticTrace.AllocationStatisticTraceDelegate 
    {
		public boolean start() {return false; }
		public boolean setThreadAllocationId(short allocationId) { return false;}
		public Map<Short, AllocationStatistic> stop() { return new HashMap<Short, AllocationStatistic>();}
	}

}
