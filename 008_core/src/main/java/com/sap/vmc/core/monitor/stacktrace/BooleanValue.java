package com.sap.vmc.core.monitor.stacktrace;

/**
 *
 * <code>BooleanValue</code> represents a boolean value.
 */
public interface BooleanValue extends Value {
    /**
     * Returns the value.
     * 
     * @return the value.
     */
    public boolean getValue();   
}
