package com.sap.vmc.core.monitor.stacktrace;

/**
 *
 * <code>CharValue</code> represents a char value.
 */
public interface CharValue extends Value {
    /**
     * Returns the value.
     * 
     * @return the value.
     */
    public char getValue(); 
}
