package com.sap.vmc.core.monitor.stacktrace;

/**
 *
 * <code>Reference</code> represents a reference to an object or array in a monitored VM.
 */
public interface Reference extends Value {
    /**
     * Returns the meta data.
     * 
     * @return the meta data.
     */
    public Type getType();
    
    /**
     * Returns the address.
     * 
     * @return the address.
     */
    public long getAddress();
    
    /**
     * Returns <code>true</code> if the object is read only.
     * 
     * @return <code>true</code> if the object is read only.
     */
    public boolean isReadOnly();
}
