package com.sap.vmc.core.monitor.stacktrace;

/**
 *
 * <code>LongValue</code> represents a long value.
 */
public interface LongValue extends Value {
    /**
     * Returns the value.
     * 
     * @return the value.
     */
    public long getValue();
}
