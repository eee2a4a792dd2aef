package com.sap.vmc.core.monitor.stacktrace;

/**
 *
 * <code>ExtendedStackTrace</code> represents an extended stack trace.
 */
public interface ExtendedStackTrace {
    /**
     * Returns the throwable.
     * 
     * @return the throwable.
     */
    public ObjectReference getThrowable();
    
    /**
     * Returns the number of stack trace elements.
     * 
     * @return the number of stack trace elements.
     */
    public int getNrOfStackTraceElements();
    
    /**
     * Returns the stack trace element at the given index.
     * 
     * @param i the index.
     * @return the stack trace element at the given index.
     */
    public ExtendedStackTraceElement getElement(int i);
}
