/*
 * Supplies the microsecond clock for performance timing, read from VM.getTimeMicros().
 */
package com.sap.vmc.core.impl.cvm.internal.time;

import com.sap.vmc.core.impl.cvm.VM;

public class PerfTimes extends com.sap.vmc.core.internal.time.PerfTimes {
	
	public static class PerfTimesDelegateImpl implements PerfTimesDelegate {
		public long getTimeMicros() {
			return VM.getTimeMicros();
		}
	}

}
