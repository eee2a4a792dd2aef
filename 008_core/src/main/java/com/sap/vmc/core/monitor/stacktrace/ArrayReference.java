package com.sap.vmc.core.monitor.stacktrace;

/**
 *
 * <code>ArrayReference</code> represents an array in a monitored VM.
 */
public interface ArrayReference extends Reference {
    /**
     * Returns the length of the array.
     * 
     * @return the length of the array.
     */
    public int getLength();
    
    /**
     * Returns the number of stored values.
     * 
     * @return the number of stored values.
     */
    public int getNrOfStoredValues();

    /**
     * Returns the value at index <code>i</code>.
     * 
     * @param i the index.
     * @return the value at index <code>i</code>.
     */
    public Value getValue(int i);
}
