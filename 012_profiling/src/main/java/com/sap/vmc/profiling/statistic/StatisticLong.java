/*
 * Accumulates long values into a running minimum, maximum, sum and count; min, max and both
 * averages read 0 until a value has been accumulated.
 */
package com.sap.vmc.profiling.statistic;

import java.io.Serializable;

public class StatisticLong implements Serializable {
	
	private static final long serialVersionUID = 3857227336505325369L;
	
	private long min, max;
	private long sum;
	private long count;
	
	public StatisticLong() {
		clear();
	}

	public void accumulate(long value) {
		if (value < min)
			min = value;
		if (value > max)
			max = value;
		sum += value;
		++count;
	}
	
	public long min() {
		return (count == 0 ? 0 : min);
	}
	
	public long max() {
		return (count == 0 ? 0 : max);
	}
	
	public long sum() {
		return sum;
	}
	
	public long count() {
		return count;
	}
	
	public long average() {
		return (count == 0 ? 0 : sum / count);
	}

	public long average(int factor) {
		// Multiplies before dividing to keep fractional precision: sum 7, count 2 and factor 10
		// give 35 rather than 30.
		return (count == 0 ? 0 : sum * factor / count);
	}

	public void clear() {
		// These extremes let the first accumulated value replace both min and max.
		min = Long.MAX_VALUE;
		max = Long.MIN_VALUE;
		count = 0;
		sum = 0;
	}

	@Override
	public String toString() {
		return "sum:"+sum+",count:"+count+",average:"+average();
	}
	
}
