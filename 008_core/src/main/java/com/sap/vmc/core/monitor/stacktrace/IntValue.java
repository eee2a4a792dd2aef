package com.sap.vmc.core.monitor.stacktrace;

/**
 *
 * <code>IntValue</code> represents a int value.
 */
public interface IntValue extends Value {
    /**
     * Returns the value.
     * 
     * @return the value.
     */
    public int getValue();

}
