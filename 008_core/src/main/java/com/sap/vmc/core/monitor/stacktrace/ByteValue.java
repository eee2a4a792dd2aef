package com.sap.vmc.core.monitor.stacktrace;

/**
 *
 * <code>ByteValue</code> represents a byte value.
 */
public interface ByteValue extends Value {
    /**
     * Returns the value.
     * 
     * @return the value.
     */
    public byte getValue();
}
