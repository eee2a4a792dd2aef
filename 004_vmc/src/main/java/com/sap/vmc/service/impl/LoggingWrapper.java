package com.sap.vmc.service.impl;

import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;

/**
 * Traces and logs of the service framework: traces go to the location
 * <code>com.sap.vmc.service</code>, logs to the category <code>/System/Server/ServiceManagement</code>
 * with the numbered messages of the framework's message class.
 */
class LoggingWrapper {

    /**
     * All logs use this message class; msgNo numbers a message of it.
     */
    private static final String MESSAGE_CLASS = "SVMCRT_SRV_MGM";

    private static final Location LOC = Location.getLocation("com.sap.vmc.service");

    private static final LocalizableCategory CAT =
        LocalizableCategory.getCategory("/System/Server", "ServiceManagement");

    /**
     * Lets callers skip building a debug text that would not be written.
     */
    static boolean beDebug() {
        return LOC.beDebug();
    }

    static boolean beWarning() {
        return LOC.beWarning();
    }

    static void traceDebug(String subloc, String msg) {
        LOC.debugT(subloc, msg);
    }

    static void tracePath(String subloc, String msg) {
        LOC.pathT(subloc, msg);
    }

    static void traceWarning(String subloc, String msg) {
        LOC.warningT(subloc, msg);
    }

    static void traceError(String subloc, String msg) {
        LOC.errorT(subloc, msg);
    }

    static void traceThrowable(int severity, String subloc, String msg, Throwable t) {
        LOC.traceThrowableT(severity, subloc, msg, t);
    }

    static void catching(String subloc, Throwable t) {
        LOC.catching(subloc, t);
    }

    /**
     * Info, warning and error log at severities 300, 400 and 500.
     */
    static void logInfo(int msgNo, Args args, String text, String subloc) {
        log(300, msgNo, args, text, subloc);
    }

    static void logWarning(int msgNo, Args args, String text, String subloc) {
        log(400, msgNo, args, text, subloc);
    }

    static void logError(int msgNo, Args args, String text, String subloc) {
        log(500, msgNo, args, text, subloc);
    }

    private static void log(int severity, int msgNo, Args args, String text, String subloc) {
        // The sublocation becomes a location below LOC; null args reach the category as null.
        CAT.log(severity, Location.getLocation(LOC, subloc), MESSAGE_CLASS, msgNo, text,
                args == null ? null : args.getArray());
    }
}
