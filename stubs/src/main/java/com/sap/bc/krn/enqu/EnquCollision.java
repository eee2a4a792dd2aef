// Stand-in for the enqueue server's refusal of a lock held by another owner (see EnquLocktable).
package com.sap.bc.krn.enqu;

/**
 * A lock request that collides with a lock of another owner (return code 2).
 */
public class EnquCollision extends EnquException {

    /** The user holding the colliding lock. */
    public String CollUserId;

    public EnquCollision(String message, String collUserId) {
        super(message, 2);
        CollUserId = collUserId;
    }
}
