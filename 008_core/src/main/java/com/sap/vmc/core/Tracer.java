package com.sap.vmc.core;

/**
 * A tracer of the VM container core. Internal trace levels: 1 = error, 2 = normal, 3 = extensive.
 * Tracers are obtained from {@link TracerFactory}.
 */
public interface Tracer {

    /** Traces a message with the given internal trace level. */
    void trace(int level, String message);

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
}
