// Stand-in for the kernel's error of its session table (see SapSession).
package com.sap.vmc.krn.session;

/**
 * A session key that is malformed or has no entry in the kernel's session table.
 */
public class SapSessionException extends Exception {

    public SapSessionException(String message) {
        super(message);
    }
}
