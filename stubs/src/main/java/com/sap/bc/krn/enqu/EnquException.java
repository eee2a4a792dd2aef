// Stand-in for the error of the enqueue (lock) server: a failed lock operation with its return code
// (see EnquLocktable).
package com.sap.bc.krn.enqu;

/**
 * Return codes: 1 the owner holds the lock in another mode, 2 conflict with another owner, 4 invalid
 * request data, 8 internal error, 64 the owner already holds this non-cumulative lock.
 */
public class EnquException extends Exception {

    private final int returnCode;

    public EnquException(String message, int returnCode) {
        super(message);
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
