// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): a node of another type stands under that name.
package com.sap.mona.api;

/**
 * A node cannot be created: one of another type has that name under the parent.
 */
public class IncompatibilityException extends RuntimeException {

    public IncompatibilityException(String message) {
        super(message);
    }
}
