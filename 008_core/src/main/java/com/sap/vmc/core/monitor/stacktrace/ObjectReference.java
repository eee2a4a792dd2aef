package com.sap.vmc.core.monitor.stacktrace;

/**
 *
 * <code>ObjectReference</code> represents an object in a monitored VM.
 */
public interface ObjectReference extends Reference {
    /**
     * Returns the number of fields of this object.
     * 
     * @return the number of fields of this object.
     */
    public int getNrOfFields();
    
    /**
     * Returns the name of field at index <code>i</code>.
     * 
     * @param i the index.
     * @return the name of field at index <code>i</code>.
     */
    public String getName(int i);
    
    /**
     * Returns the value of field at index <code>i</code>.
     * 
     * @param i the index.
     * @return the value of field at index <code>i</code>.
     */
    public Value getValue(int i);
}
