package com.sap.vmc.core.monitor.stacktrace;

/**
 *
 * <code>FloatValue</code> represents a float value.
 */
public interface FloatValue extends Value {
    /**
     * Returns the value.
     * 
     * @return the value.
     */
    public float getValue();
}
