package com.sap.vmc.session.persistence;

import java.io.PrintStream;

/**
 * Refinement of the exception thrown by managers that use the<code> SessionStore</code> .
 *
 * @see com.sap.vmc.session.persistence.SessionStore;
 * @see java.lang.Exception;
 *
 */
public class SessionStorageException extends Exception {
    /**The purpose of this field is to store the exception that caused this exception.
     */
    private Exception rootCause;

    /** Create an new <code>SessionStorageException</code> object.
     * Creates an new SessionStorageException object, with the detail message and an other Exception
     * that was the root cause of the storage exception.
     *
     * @param message the detail message
     * @param rootCause the root cause of this exception
     */
    public SessionStorageException(String message, Exception rootCause) {
        // The root cause is kept in its own field, not passed to super, so the inherited cause
        // stays unset and the superclass trace does not list it.
        super(message);
        this.rootCause = rootCause;
    }

    /** Create an new <code>SessionStorageException</code> object
     * Creates an new SessionStorageException object, with the detail message declared.
     *
     * @param message the detail message
     */
    public SessionStorageException(String message) {
        // A null root cause makes getRootCause return null and printStackTrace skip the root cause
        // section.
        this(message, null);
    }

    /** Gets the internal exception that was root cause for this exception.
     * @return the inner exception.
     */
    public Exception getRootCause() {
        return rootCause;
    }

    /** Prints this <code>SessionStorageException</code> and its backtrace to the standard error,
     * including the root cause if available.
     */
    public void printStackTrace() {
        // keep this trace and the root cause trace together in the output
        synchronized (System.err) {
            super.printStackTrace();

            if (rootCause != null) {
                System.err.println("---- ROOT CAUSE ----");
                rootCause.printStackTrace();
            }
        }
    }

    /** Prints this <code>SessionStorageException</code> and its backtrace to the specified print stream,
     * including the root cause if available.
     *
     * @param s the stream to use for output
     */
    public void printStackTrace(PrintStream s) {
        // Locking the stream keeps both traces and the separator together when other threads print
        // to the same stream.
        synchronized (s) {
            super.printStackTrace(s);

            // Without a root cause only this exception's own trace is printed, with no separator
            // line.
            if (rootCause != null) {
                s.println("---- ROOT CAUSE ----");
                rootCause.printStackTrace(s);
            }
        }
    }
}
