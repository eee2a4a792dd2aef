package com.sap.vmc.core.monitor.stacktrace;

/**
 * <code>ResultTooLargeException</code> indicates that the provided
 * {@link ExtendedStackTrace} has become too large for performing the requested
 * operation (e.g. {@link ExtendedStackTraceHandler#writeExtendedStackTrace(java.io.OutputStream, Throwable, int, int, int)}).
 */
public class ResultTooLargeException extends RuntimeException {
   
    /**
     * Creates a new <code>ResultTooLargeException</code> with no detail/error
     * message.
     */
    public ResultTooLargeException() {
        // This is unchecked, so handler methods can throw it without declaring it, and callers
        // must catch it explicitly if they want to handle an oversized result.
        super();

    }

    /**
     * Creates a new <code>ResultTooLargeException</code> with the specified
     * detail/error message and cause.
     * 
     * @param message
     *            the detail/error message for the exception.
     * @param cause
     *            the cause of the exception
     */
    public ResultTooLargeException(String message, Throwable cause) {
        // The message and cause are both kept so that the underlying failure stays in the chain
        // when the result is reported as too large.
        super(message, cause);

    }

    /**
     * Creates a new <code>ResultTooLargeException</code> with the specified
     * detail/error message.
     * 
     * @param message
     *            the detail/error message for the exception.
     */
    public ResultTooLargeException(String message) {
        super(message);

    }

    /**
     * Creates a new <code>ResultTooLargeException</code> with the specified
     * cause.
     * 
     * @param cause
     *            the cause of the exception.
     */
    public ResultTooLargeException(Throwable cause) {
        super(cause);

    }
}
