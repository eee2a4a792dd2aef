package com.sap.vmc.core.monitor.stacktrace;

/**
 *
 * <code>ExtendedStackTraceElement</code> represents a stack trace element.
 */
public interface ExtendedStackTraceElement {
    /**
     * Returns the class name.
     * 
     * @return the class name.
     */
    public String getClassName();
    
    /**
     * Returns the meta data of the class.
     * 
     * @return the meta data of the class.
     */
    public ObjectType getType();
    
    /**
     * Returns the class loader.
     * 
     * @return the class loader.
     */
    public Value getClassLoader();
    
    /**
     * Returns the method name.
     * 
     * @return the method name.
     */
    public String getMethodName();

    /**
     * Returns the method signature (e.g. <code>(Ljava/lang/Object;Ljava/lang/String;II)Ljava/lang/String;</code>).
     * 
     * @return the method signature (e.g. <code>(Ljava/lang/Object;Ljava/lang/String;II)Ljava/lang/String;</code>).
     */
    public String getMethodSignature();
    
    /**
     * Returns the file name.
     * 
     * @return the file name.
     */
    public String getFileName();
    
    /**
     * Returns the line number.
     * 
     * @return the line number.
     */
    public int getLineNumber();
    
    /**
     * Returns the pc offset.
     * 
     * @return the pc offset.
     */
    public int getPcOffset();
    
    /**
     * Returns <code>true</code> if method is native.
     * 
     * @return <code>true</code> if method is native.
     */
    public boolean isNative();
    
    /**
     * Returns <code>true</code> if method is compiled.
     * 
     * @return <code>true</code> if method is compiled.
     */
    public boolean isCompiled();
    
    /**
     * Returns <code>true</code> if method is static.
     * 
     * @return <code>true</code> if method is static.
     */
    public boolean isStatic();
    
    /**
     * Returns the number of parameters.
     * 
     * @return the number of parameters.
     */
    public int getNrOfParameters();
    
    /**
     * Returns the number of locals.
     * 
     * @return the number of locals.
     */
    public int getNrOfLocals();
    
    /**
     * Returns the name of the local at index <code>i</code>.
     * 
     * @param i the index.
     * @return the name of the local at index <code>i</code>.
     */
    public String getName(int i);

    /**
     * Returns the value of the local at index <code>i</code>.
     * 
     * @param i the index.
     * @return the value of the local at index <code>i</code>.
     */
    public Value getValue(int i);
    
    /**
     * Returns the number of associated types.
     * 
     * @return the number of associated types.
     */
    public int getNrOfAssociatedTypes();
    
    /**
     * Returns the associated type at the index <code>i</code>.
     * 
     * @param i the index.
     * @return the associated type at the index <code>i</code>.
     */
    public ObjectType getAssociatedType(int i);
}
