package com.sap.vmc.logging.impl.service;

import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Severity;
import com.sap.vmc.logging.impl.ArgsImpl;
import com.sap.vmc.logging.impl.CategoryImpl;
import com.sap.vmc.logging.impl.LocationImpl;
import com.sap.vmc.logging.impl.ResourceKeys;
import com.sap.vmc.logging.impl.logical.LogMessage;

import java.text.MessageFormat;

/**
 * ErrorHandler Logs error messages with the logging service. If Logging cannot
 * be used then the message is written to System.err.
 * 
 */
public class ErrorHandler implements ResourceKeys {

    // ---------------------------------------------------------- /// Members
    /** Category to be used for error logging. */
    private CategoryImpl category;
    /** Location to be used for error logging. */
    private LocationImpl location;
    /** The logging service this error handler belongs to. */
    private LoggingService loggingService;
    /**
     * Flag that guarantees that the errorHandler is not called during an
     * errorHandler run
     */
    private boolean        inErrorHandling;
    /** Flag indicating if simple logging is available */
    private boolean        simpleLoggingAvailable;

    // ------------------------------------------------------- /// Methods
    // Constructors
    /**
     * @param loggingService
     *            The LoggingService of this ErrorHandler.
     */
    public ErrorHandler(LoggingService loggingService) {
        this.loggingService = loggingService;
        inErrorHandling = false;
        simpleLoggingAvailable = false;
    }

    // Methods for error logging
    /**
     * Handles an error with the help of the log manager if possible otherwise
     * via an error exit.
     * 
     * @param severity
     *            the severity of the message
     * @param msgKey
     *            A key to address the message
     * @param args
     *            Arguments to be shown in the message
     * @param exc
     *            The exception that is to be logged.
     */
    public synchronized void log(int severity, Object msgKey, Args args,
            Throwable exc) {

        // The text is looked up before the branch so both the logging path and the panic path can
        // use it; it may be null when no resource exists for the key.
        String msg = loggingService.getServiceResource(msgKey);

        // The inErrorHandling flag stops recursion: if logging the error itself reports an error
        // back here, that nested call falls through to System.err instead of looping.
        if (!inErrorHandling && simpleLoggingAvailable) {

            // before the system is fully available this section may not be
            // accessed!
            if (category == null || location == null) {
                // Category and location are created lazily on first use, because they cannot be
                // built before simple logging has been signalled available.
                category = (CategoryImpl) CategoryImpl.getCategory(
                        "/System/Server", "Logging");
                location = (LocationImpl) LocationImpl.getLocation(this
                        .getClass());
            }

            // Set before any logging call and cleared only after both writes; an exception from
            // category or location logging would leave it set, routing every later call to the
            // panic path.
            inErrorHandling = true;

            LogMessage lm = loggingService.generateLogMessageContainer();
            lm.setSeverity(severity);
            lm.setMsgID(msgKey, "com.sap.vmc.logging.impl.ResourceBundle",
                    msg);
            lm.setMsgException(exc);
            lm.setArgsContainer(args);
            lm.setOriginatingLogController(category);

            // The same message goes to the category and then to this class's location.
            category.log(lm);
            location.log(lm, true);

            inErrorHandling = false;

        } else { // before entering error exit first try to provide a
            // reasonable message string

            if (args != null) {
                // MessageFormat fills placeholders such as {0} from the argument array.
                if (msg != null) {
                    msg = MessageFormat.format(msg, args.getArray());
                } else {
                    // Trailing null arguments are dropped so the fallback text does not end in
                    // null entries; nulls before the last non-null argument are written as
                    // "null".
                    Object argsarray[] = args.getArray();
                    int argslength;
                    for (argslength = args.length(); argslength > 0
                            && argsarray[argslength - 1] == null; argslength--)
                        ;

                    // Example: key "K" with arguments [a, b, null] gives "K: a, b".
                    StringBuffer msgBuf = new StringBuffer(msgKey.toString());
                    msgBuf.append(": ");
                    for (int i = 0; i < argslength; i++) {
                        msgBuf.append(String.valueOf(argsarray[i]));
                        if (i < argslength - 1)
                            msgBuf.append(", ");
                    }

                    msg = msgBuf.toString();
                }
                // The container goes back to the pool on this path only, after its array has been
                // read, and is not touched again here.
                ArgsImpl.returnContainer((ArgsImpl) args);
            }

            // Falls back to the key's text when no resource was found and no arguments were given.
            logPanic(msg == null ? msgKey.toString() : msg, exc);
        }
    }

    /**
     * Handles emergency logging. This action requires not much functionality to
     * be working and has not much chance to fail. Format of the message will
     * be: <br/>
     * (severity.toString() + ": " + msg) <br/>
     * exc.printStackTrace()
     * 
     * @param msg
     *            the message that shall be output
     * @param exc
     *            the exceptions stacktrace to be printed (if exc == null then
     *            no stacktrace)
     */
    public synchronized void logPanic(String msg, Throwable exc) {

        // The panic line always carries the label of severity 400, whatever severity the caller
        // passed to log.
        System.err.println("\n" + Severity.toString(400) + ": "
                + msg);

        if (exc != null) {
            exc.printStackTrace(System.err);
        }
    }

    /**
     * will be called from logging service when simple logging is available.
     */
    public synchronized void signalSimpleLoggingAvailable() {
        // Until this is called, every log call goes straight to System.err.
        simpleLoggingAvailable = true;
    }
}
