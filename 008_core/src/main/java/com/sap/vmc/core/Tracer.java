package com.sap.vmc.core;

/**
 * A tracer of the VM container core. Internal trace levels: 1 = error, 2 = normal, 3 = extensive.
 * Tracers are obtained from {@link TracerFactory}.
 */
public interface Tracer {

    /** Traces a message with the given internal trace level. */
    void trace(int level, String message);

    /** Traces a message and a throwable with the given internal trace level. */
    void trace(int level, String message, Throwable throwable);

    /** Traces a message with level 2 (normal). */
    void trace(String message);

    /** Traces a message and a throwable with level 2 (normal). */
    void trace(String message, Throwable throwable);

    /** Traces a message with level 1 (error). */
    void error(String message);

    /** Traces a message and a throwable with level 1 (error). */
    void error(String message, Throwable throwable);

    /** Traces a throwable that was caught. */
    void catching(Throwable throwable);

    /** Traces a throwable that is thrown. */
    void throwing(Throwable throwable);

    /** Tells whether messages of level 1 (error) are traced. */
    boolean isErrorLogged();

    /** Tells whether messages of level 2 (normal) are traced. */
    boolean isNormalLogged();

    /** Tells whether messages of level 3 (extensive) are traced. */
    boolean isExtensiveLogged();
}
