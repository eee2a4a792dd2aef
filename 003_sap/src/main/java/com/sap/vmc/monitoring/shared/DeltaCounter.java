/*
 * Turns successive readings of a growing count into the difference from a stored start value.
 * calculateDelta compares each reading with counter, keeps the result in lastDelta for getDelta(),
 * and by default moves the start to the reading; init sets a new start and clears the last delta.
 */
package com.sap.vmc.monitoring.shared;

import com.sap.vmc.core.internal.sharing.mutable.MutableBoolean;
import com.sap.vmc.core.internal.sharing.mutable.MutableLong;

import java.io.Serializable;

public class DeltaCounter implements Serializable {
	
	private static final long serialVersionUID = 7766982648256508922L;

	private MutableLong counter; 
	private MutableLong lastDelta;
	private MutableBoolean warmUp;
	
	public DeltaCounter() {
		this(false);
	}

	/**
	 * With considerWarmUp true, the first reading below the start is accepted once as a restart
	 * with delta 0 instead of an error.
	 */
	public DeltaCounter(boolean considerWarmUp) { 
		counter = new MutableLong(0);
		lastDelta = new MutableLong(0);
		warmUp = new MutableBoolean(false);
		warmUp.set(considerWarmUp);
	}
	
	public void init(long count) {
		counter.set(count);
		lastDelta.set(0);
	}
	
	public long getDelta() {
		return lastDelta.get();
	}

	public long getDelta(long currentCount) {  
		return calculateDelta(currentCount, true);
	}  

	public long getDelta(long currentCount, boolean rebase) {  
		return calculateDelta(currentCount, rebase);
	}
	
	public long getCounter() {
		return counter.get();
	}
	
	/**
	 * A negative count below the start is read as a wrap past Long.MAX_VALUE: start MAX_VALUE-2
	 * and count MIN_VALUE+1 give 2 + 1 = 3. When it throws, counter and lastDelta are left
	 * unchanged.
	 */
	private long calculateDelta(long count, boolean rebase) {
		long startCount = counter.get(); 
		long delta = 0;
		if (count >= startCount) {
			// Common situation
			delta = count - startCount;
		} else if (count < 0) {
			// Counter end value has gone over the range of long signed datatype
			delta = Long.MAX_VALUE - startCount + (count - Long.MIN_VALUE);
		} else if (warmUp.get()) {
			// Warm up phase. Simply reset the new start value without changing 
			// the number of the counted events.
			rebase = true;
			warmUp.set(false);
		} else { 
			throw new IllegalArgumentException("Counter end value " + count
					+ " is smaller than counter start value " + startCount);
		}

		// With rebase false the start stays where it was, so later readings keep measuring from
		// the same base.
		if (rebase) {
			counter.set(count);
		}
		lastDelta.set(delta);
		return delta;
	}
}
