package com.sap.vmc.core.monitor.stacktrace;

/**
 *
 * <code>DoubleValue</code> represents a double value.
 */
public interface DoubleValue extends Value {
    /**
     * Returns the value.
     * 
     * @return the value.
     */
    public double getValue();
}
