package com.sap.vmc.locking;

import com.sap.vmc.exception.BaseException;

/**
 * The lock could not be granted because another owner holds a colliding
 * lock; message numbers refer to the locking message class.
 */
public class LockException extends BaseException {

    /** the user who holds the colliding lock */
    private final String collisionUserId;

    public LockException(int messageNr, Object[] args, String collisionUserId) {
        super(ResourceAccessor.getMessageClassName(), messageNr, args);
        this.collisionUserId = collisionUserId;
    }

    public String getCollisionUserId() {
        return collisionUserId;
    }
}
