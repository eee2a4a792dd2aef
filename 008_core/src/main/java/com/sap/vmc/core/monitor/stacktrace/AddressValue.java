package com.sap.vmc.core.monitor.stacktrace;

/**
 *
 * <code>AddressValue</code> represents all values which contain a memory address / pointer like regions.
 */
public interface AddressValue extends Value {
    /**
     * Returns the address.
     * 
     * @return the address.
     */
    public long getAddress();
}
