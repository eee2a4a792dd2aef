/*
 * Holds one numeric JIT statistics record as built by JitStatisticsInfo: a dotted namespace and
 * record name, the record kind as its type, and current, last and total values. The constructor is
 * package-private, so only code in this package creates instances. The class offers only getters
 * and a toString.
 */
package com.sap.vmc.core.monitor.jit;

/**
 * A JIT statistics entry whose values are numbers.
 */
public final class JitStatisticsLongValueEntryInfo {
 	private String name;
 	private String type;
 	private long   currentValue;
 	private long   lastValue;
 	private long   totalValue;
 	
 	JitStatisticsLongValueEntryInfo(String name, String type, long currentValue, long lastValue, long totalValue) {
 		this.name           = name;
 		this.type           = type;
 		this.currentValue   = currentValue;
 		this.lastValue      = lastValue;
 		this.totalValue     = totalValue;
 	}

 	public String getName() {
 		return this.name;
 	}
 	
 	public String getType() {
 		return this.type;
 	}

	public long getCurrentValue() {
 		return this.currentValue;
 	}

	public long getLastValue() {
 		return this.lastValue;
 	}

	public long getTotalValue() {
 		return this.totalValue;
 	}

	public String toString() {
		return "JitStatisticsLongValueEntryInfo[" +
 		             "name="           + this.name +
 		             ", type="         + this.type +
 		             ", currentValue=" + this.currentValue +
 		             ", lastValue="    + this.lastValue +
 		             ", totalValue="   + this.totalValue + 
 		             "]";
 	}
}
