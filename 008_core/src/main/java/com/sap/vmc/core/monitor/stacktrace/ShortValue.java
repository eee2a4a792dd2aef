package com.sap.vmc.core.monitor.stacktrace;

/**
 *
 * <code>ShortValue</code> represents a short value.
 */
public interface ShortValue extends Value {
    /**
     * Returns the value.
     * 
     * @return the value.
     */
    public short getValue();
}
