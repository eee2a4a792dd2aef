package com.sap.vmc.core.monitor.stacktrace;

/**
 *
 * <code>Type</code> represents different types of meta data of object and arrays in a monitored VM.
 */
public interface Type {
    /**
     * Returns the address of the type.
     * 
     * @return the address of the type.
     */
    public long getAddress();
    
    /**
     * Returns the name of the type.
     * 
     * @return the name of the type.
     */
    public String getName();
    
    /**
     * Returns the class loader.
     * 
     * @return the class loader.
     */
    public ObjectReference getClassLoader();

    /**
     * Returns <code>true</code> if the type is shared.
     * 
     * @return <code>true</code> if the type is shared.
     */
    public boolean isShared();
}
