package com.sap.vmc.core.monitor.stacktrace;

/**
 *
 * <code>ObjectType</code> represents metadata of an object in a monitored VM.
 */
public interface ObjectType extends Type {
    /**
     * Returns the number of fields.
     * 
     * @return the number of fields.
     */
    public int getNrOfFields();
    
    /**
     * Returns the name of the field at index <code>i</code>.
     * 
     * @param i the index.
     * @return the name of the field at index <code>i</code>.
     */
    public String getName(int i);
    
    /**
     * Returns the number of static fields.
     * 
     * @return the number of static fields.
     */
    public int getNrOfStaticFields();
    
    /**
     * Returns the name of the static field at index <code>i</code>.
     * 
     * @param i the index.
     * @return the name of the static field at index <code>i</code>.
     */
    public String getStaticName(int i);
    
    /**
     * Returns the value of the static field at the index <code>i</code>.
     * 
     * @param i the index.
     * @return the value of the static field at the index <code>i</code>.
     */
    public Value getStaticValue(int i);
}
