/*
 * Holds one string-valued JIT statistics record as built by JitStatisticsInfo for records of kind
 * method: a dotted namespace and record name, the kind as its type, and current, last and total
 * values kept as strings. The package-private constructor limits creation to this package, and no
 * value is checked or converted.
 */
package com.sap.vmc.core.monitor.jit;

/**
 * A JIT statistics entry whose values are strings.
 */
public final class JitStatisticsStringValueEntryInfo {
 	private String name;
 	private String type;
 	private String currentValue;
 	private String lastValue;
 	private String totalValue;
 	
 	JitStatisticsStringValueEntryInfo(String name, String type, String currentValue, String lastValue, String totalValue) {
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

	public String getCurrentValue() {
 		return this.currentValue;
 	}

	public String getLastValue() {
 		return this.lastValue;
 	}

	public String getTotalValue() {
 		return this.totalValue;
 	}

	public String toString() {
		return "JitStatisticsStringValueEntryInfo[" +
 		             "name="           + this.name +
 		             ", type="         + this.type + 
 		             ", currentValue=" + this.currentValue +
 		             ", lastValue="    + this.lastValue +
 		             ", totalValue="   + this.totalValue + 
 		             "]";
 	}
}
