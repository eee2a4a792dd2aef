/*
 * Converts count readings taken at microsecond timestamps into a rate scaled to timeBase.
 * startMicros records the starting count and time. Each lap asks the DeltaCounter for the events
 * since the previous lap, divides by the elapsed microseconds and moves startTime forward, so
 * every rate covers only the interval since the last lap or start.
 */
package com.sap.vmc.monitoring.shared;

import com.sap.vmc.core.internal.sharing.mutable.MutableDouble;

import java.io.Serializable;

public class FrequencyCalculator implements Serializable {
	
	public static final double SYSTEM_TIME_GRANULARITY;
	
	static {
		// Spins until currentTimeMillis changes and stores the observed step in microseconds, so a
		// 1 ms step gives 1000.0. It is used as the elapsed time when two laps share a timestamp,
		// which keeps the division away from zero.
		long time0 = System.currentTimeMillis();
		long time1 = System.currentTimeMillis();
		for (; time0 == time1; time1 = System.currentTimeMillis()) {}
		SYSTEM_TIME_GRANULARITY = 1000.0d * (time1 - time0);
	}
	
	private static final long serialVersionUID = -2764072086269895377L;

	/**
	 * One second in microseconds, so the default rate is events per second; a base of 60,000,000
	 * gives events per minute.
	 */
	private final static double DEFAULT_TIME_BASE = 1000 * 1000;
	
	// -------------------------------------------------------------------------
	// Member fields
	// -------------------------------------------------------------------------
	
	private DeltaCounter counter;
	private MutableDouble startTime;
	private MutableDouble timeBase;
	
	private MutableDouble lastFreq;
	
	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------
	
	public FrequencyCalculator() {
		// Warm-up lets the first count below the start restart the counter with a rate of 0
		// instead of throwing.
		counter = new DeltaCounter(true);
		startTime = new MutableDouble(0);
		timeBase = new MutableDouble(DEFAULT_TIME_BASE);
		
		lastFreq = new MutableDouble(0);
	}
	
	public FrequencyCalculator(long base) {
		this();
		setTimeBase(base);		
	}
	
	// -------------------------------------------------------------------------
	// Methods
	// -------------------------------------------------------------------------
	
	public void setTimeBase(long base) {
		if (base > 0) {
			timeBase.set(base);
		} else {
			timeBase.set(DEFAULT_TIME_BASE);
		}
	}
	
	public void start(long count, long timeStamp) {
		startMicros(count, timeStamp * 1000);
	}
	
	public void startMicros(long count, long timeStampMicros) {
		counter.init(count);
		startTime.set(timeStampMicros);
		
		lastFreq.set(0);
	}
	
	public double lapMillis(long count, long timeStamp) {
		return calculateFrequency(count, timeStamp * 1000d);
	}
	
	public double lapMicros(long count, long timeStampMicros) {
		return calculateFrequency(count, timeStampMicros);
	}
	
	public double getLastValue() {
		return lastFreq.get();
	}
	
	public long getCounterDelta() {
		return counter.getDelta();
	}
	
	private double calculateFrequency(long count, double timeStampMicros) {
		long delta = counter.getDelta(count);
		
		double timeDelta = timeStampMicros - startTime.get();
		
		if (timeDelta == 0) {
			timeDelta = SYSTEM_TIME_GRANULARITY;
		} else if (timeDelta < 0) {
			throw new IllegalArgumentException("End time is smaller than start time.");
		}
		
		// For example, 500 events over 2,000,000 microseconds with base 1,000,000 give 250.
		double freq = delta * timeBase.get() / timeDelta;
		
		startTime.set(timeStampMicros);
		lastFreq.set(freq);
		
		return freq;
	}
}
