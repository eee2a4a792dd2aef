/*
 * Delegate whose getLastGcStatistic returns a new GcStatisticImpl, holding only constant values,
 * on every call and never returns null.
 */
package com.sap.vmc.core.impl.generic.monitor.vm;

import com.sap.vmc.core.monitor.vm.GcStatistic;

public final class GcStatisticInfo extends com.sap.vmc.core.monitor.vm.GcStatisticInfo
{
	public static final class GcStatisticInfoDelegateImpl implements GcStatisticInfo.GcStatisticInfoDelegate 
    {	
		public GcStatistic getLastGcStatistic() { return new GcStatisticImpl();	}
	}

}
