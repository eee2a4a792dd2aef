/*
 * Exception for component repository database access that prints the stack trace of a wrapped
 * cause after its own.
 */
package com.sap.vmc.classload.admin;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Exception class for component repository database access.
 * 
 * @see DB
 */
public class DBException extends Exception {

    /**
     * Printed on its own line between this exception's trace and the cause's trace.
     */
    static public final String STACKTRACE_SEPARATOR = "------ caused by ------";

    public DBException(String message){
        super(message);
    }
    
    /**
     * The inner exception becomes the standard cause, which both printStackTrace overrides read
     * back through getCause.
     */
    public DBException(Throwable innerException, String message){
        super(message, innerException);
    }
    
    @Override
    public void printStackTrace(PrintStream s){
        // Locking the stream keeps the trace, separator and cause together when other writers lock
        // the same stream.
        synchronized (s){
            super.printStackTrace(s);
            if (super.getCause() != null) {
                s.println(DBException.STACKTRACE_SEPARATOR);
                super.getCause().printStackTrace(s);
            }
        }
    }
    
    @Override
    public void printStackTrace(PrintWriter s) {
        synchronized (s) {
            super.printStackTrace(s);
            if (super.getCause() != null) {
                s.println(DBException.STACKTRACE_SEPARATOR);
                super.getCause().printStackTrace(s);
            }
        }
    }

}
