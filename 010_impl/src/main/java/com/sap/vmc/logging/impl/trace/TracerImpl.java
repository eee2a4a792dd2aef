package com.sap.vmc.logging.impl.trace;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.logging.Location;

/**
 * This is the implementation of the <code>Tracer</code> interface for this
 * logging service implementation.  
 */
public class TracerImpl implements Tracer {

    /** The location used to log. */
    private Location location;
    
    /**
     * Default constructor.
     * @param component see <code>getTracer</code>
     */
    public TracerImpl(String component) {
        // The component name doubles as the location name.
        location = Location.getLocation(component);
    }

    /**
     * Traces a message with an appropriate level on the trace component of this 
     * tracer.
     * @param level internal trace level (usually 1-3)
     * @param message message text
     */
    public void trace(int level, String message) {
        location.logT(mapLevelToSeverity(level), message);
    }

    /**
     * Traces a message together with an exception with an appropriate 
     * level on the trace component of this tracer.
     * @param level internal trace level (usually 1-3)
     * @param message message text
     * @param throwable throwable object to be logged 
     */
    public void trace(int level, String message, Throwable throwable) { 
        location.traceThrowableT(mapLevelToSeverity(level), message, throwable);
    }

    /**
     * Uses internal trace level 2 (normal) to trace a message on the
     * component of this tracer.
     * @param message message text
     */
    public void trace(String message) {
        // Level 2 maps to severity 400.
        location.logT(mapLevelToSeverity(2), message);
    }

    /**
     * Uses internal trace level 2 (normal) to trace a message
     * together with an exception on the
     * component of this tracer.
     * @param message message text 
     * @param throwable throwable object to be logged
     */
    public void trace(String message, Throwable throwable) {
        location.traceThrowableT(mapLevelToSeverity(2), message, throwable);
    }
    
    /**
     * Traces a message with internal trace level 1 (error) on the trace 
     * component of this tracer.
     * @param message message text
     */
    public void error(String message) {
        location.logT(mapLevelToSeverity(1), message);
    }

    /**
     * Traces a message together with an exception with internal trace 
     * level 1 (error) on the trace component of this tracer.
     * @param message message text
     * @param throwable throwable object to be logged
     */
    public void error(String message, Throwable throwable) {
        location.traceThrowableT(mapLevelToSeverity(1), message, throwable);
    }

    /**
     * Traces an exception that is caught, in catch block style
     * @param throwable the caught throwable
     */
    public void catching(Throwable throwable) {
        location.catching(throwable);
    }
    
    /**
     * Traces an exception that is thrown
     * @param throwable the throwable
     */
    public void throwing(Throwable throwable) {
        location.throwing(throwable);   
    }

    /** Tells whether messages of internal trace level 1 (error) are logged. */
    public boolean isErrorLogged() {
        // Level 1 maps to severity 500, so this asks whether that severity passes the location's
        // threshold.
        return location.beLogged(mapLevelToSeverity(1));
    }

    /** Tells whether messages of internal trace level 2 (normal) are logged. */
    public boolean isNormalLogged() {
        return location.beLogged(mapLevelToSeverity(2));
    }

    /** Tells whether messages of internal trace level 3 (extensive) are logged. */
    public boolean isExtensiveLogged() {
        // Level 3 maps to severity 100, the lowest used here, so it is usually the first to be
        // filtered out.
        return location.beLogged(mapLevelToSeverity(3));
    }

    /**
     * Maps the several internal trace levels to logging severities.
     * @param level the internal trace level.
     * @return the severity.
     */
    private int mapLevelToSeverity(int level) {
        // Mapping: 1 to 500, 2 to 400, 3 to 100; lower levels give higher severities.
        switch(level) {
            case 1: return 500;
            case 2: return 400;
            case 3: return 100;
            // Any other level, including 0 and negatives, gets 701 rather than an error.
            default: return 701; // unknown levels get a severity that marks them as strange
        } 
    }
     
}
